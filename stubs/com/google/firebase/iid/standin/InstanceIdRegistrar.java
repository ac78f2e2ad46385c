/*
 * getComponents registers a factory that builds LocalInstanceId from the app Context. getToken
 * makes and commits a token on first call and tells only listeners added before then; deleteToken
 * removes it, so the next getToken makes a new one and notifies again.
 */
package com.google.firebase.iid.standin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google's instance-id and FCM token servers, which cannot be reached here. It is
 * registered as Firebase's FirebaseInstanceIdInternal component, which FirebaseMessaging asks for
 * its token: the token is issued on this device once ("local-" and a random UUID), kept in the
 * preferences "standin_iid", and dropped by deleteToken.
 */
public class InstanceIdRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(Context.class))
                .factory(c -> new LocalInstanceId(c.get(Context.class)))
                .build());
    }

    static class LocalInstanceId implements FirebaseInstanceIdInternal {
        private final SharedPreferences prefs;
        private final List<NewTokenListener> listeners = new ArrayList<>();

        LocalInstanceId(Context context) {
            prefs = context.getSharedPreferences("standin_iid", Context.MODE_PRIVATE);
        }

        @Override
        public synchronized String getId() {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return id;
        }

        @Override
        public synchronized String getToken() {
            String token = prefs.getString("token", null);
            if (token == null) {
                token = "local-" + UUID.randomUUID();
                prefs.edit().putString("token", token).commit();
                for (NewTokenListener l : listeners) {
                    l.onNewToken(token);
                }
            }
            return token;
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            prefs.edit().remove("token").commit();
        }

        @Override
        public synchronized void addNewTokenListener(NewTokenListener listener) {
            listeners.add(listener);
        }
    }
}
