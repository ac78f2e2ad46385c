/*
 * Declares a provider that looks up functions, constructors and nested functions by fully
 * qualified name within a scope descriptor. Matching add methods register functions, supertypes,
 * overrides and static members. The nested Companion holds a singleton instance and EMPTY, a
 * CompositeMemberProvider that its static initializer builds from the result of CollectionsKt.k().
 */
package core.resolution;

import descriptors.ConstructorDescriptor;
import descriptors.Descriptor;
import descriptors.KotlinType;

import functions.SimpleFunction;

import names.FqName;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public interface MemberProvider  {
    @NotNull
    public List<SimpleFunction> getFunctions(@NotNull FqName packageName, @NotNull Descriptor scope);

    public void addFunctions(@NotNull FqName fqName, @NotNull Descriptor from, @NotNull SimpleFunction functionDescriptor, @NotNull Collection<KotlinType> builtIns);

    @NotNull
    public List<SimpleFunction> getConstructors(@NotNull FqName fqName, @NotNull Descriptor scope);

    @NotNull
    public List<SimpleFunction> getNestedFunctions(@NotNull FqName fqName, @NotNull Descriptor scope);

    public void addSupertypes(@NotNull FqName fqName, @NotNull Descriptor scope, @NotNull List<ConstructorDescriptor> supertypes);

    public void addOverrides(@NotNull FqName fqName, @NotNull Descriptor scope, @NotNull SimpleFunction overridden, @NotNull List<Descriptor> builtIns);

    public void addStaticMembers(@NotNull FqName fqName, @NotNull Descriptor scope, @NotNull SimpleFunction functionDescriptor, @NotNull Collection<KotlinType> builtIns);

    /**
     * Reading this field reads Companion.$$INSTANCE, which runs Companion's static initializer and
     * so creates EMPTY as well.
     */
    @NotNull
    public static final Companion COMPANION = Companion.$$INSTANCE;

    public static final class Companion {
        public static final Companion $$INSTANCE;

        @NotNull
        public static final CompositeMemberProvider EMPTY;

        static {
            Companion companion = new Companion();
            $$INSTANCE = companion;
            // EMPTY is created once, during class initialization, and getEMPTY returns that same
            // shared instance on every call.
            CompositeMemberProvider companion2 = new CompositeMemberProvider(CollectionsKt.k());
            EMPTY = companion2;
        }

        @NotNull
        public final CompositeMemberProvider getEMPTY() {
            return MemberProvider.Companion.EMPTY;
        }
    }
}
