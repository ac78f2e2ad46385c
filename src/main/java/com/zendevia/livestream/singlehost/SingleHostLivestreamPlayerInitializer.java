/*
 * Implements LivestreamPlayerInitializer by returning the module held in
 * SingleHostLivestreamPlayerModule.INSTANCE, keeping no state of its own.
 */
package com.zendevia.livestream.singlehost;

import com.zendevia.di.module.DiModule;
import com.zendevia.livestream.LivestreamPlayerInitializer;
import com.zendevia.livestream.singlehost.internal.SingleHostLivestreamPlayerModule;

public final class SingleHostLivestreamPlayerInitializer implements LivestreamPlayerInitializer {
    @Override
    public DiModule getLivestreamPlayerModule() {
        return SingleHostLivestreamPlayerModule.INSTANCE;
    }
}
