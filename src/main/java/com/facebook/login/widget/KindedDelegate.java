/*
 * One class that implements many callback and factory interfaces, so a single instance can be
 * passed wherever any of them is needed. The kind value given at construction picks the branch in
 * construct, then, createParsers, extract, apply and accept; the other methods ignore kind. Each
 * switch sends listed kinds to a specific target and every other kind to a default, so an
 * unexpected kind never fails in a switch and instead falls through to that default behaviour.
 */
package com.facebook.login.widget;

import credentials.CredentialClient;

import android.content.Context;

import media.ParserFactory;
import media.StreamParser;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import result.ResultCallback;

import objects.DefaultInstance;
import objects.ObjectFactory;

import streaming.SourceListener;

import io.flutter.plugins.googlesignin.GoogleSignInPlugin;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import matching.IdMatcher;

import transform.ValueTransformer;

public final class KindedDelegate implements ResultCallback, LibraryVersionComponent.VersionExtractor, OnFailureListener, ValueTransformer, Continuation, streaming.SourceConsumer, ParserFactory, ObjectFactory, SourceListener, GoogleSignInPlugin.CredentialManagerFactory, GoogleSignInPlugin.AuthorizationClientFactory, GoogleSignInPlugin.GoogleIdCredentialConverter, streaming.SourceHandler, IdMatcher {
    /**
     * Fixed at construction; only the switching methods read it.
     */
    public final int kind;

    public KindedDelegate(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object obj) {
        // The cast throws ClassCastException if obj is not an ActivityResultParameters.
        LoginButton.d((CallbackManager.ActivityResultParameters) obj);
    }

    @Override
    public final Object construct() {
        // Kinds 14 to 21 each return a new empty container of a specific type (14 gives a
        // DefaultInstance built with true); any other kind, such as 0 or 22, returns a new
        // ArrayDeque.
        switch (this.kind) {
            case 14:
                return new DefaultInstance(true);
            case 15:
                return new LinkedHashMap();
            case 16:
                return new TreeMap();
            case 17:
                return new ConcurrentHashMap();
            case 18:
                return new ConcurrentSkipListMap();
            case 19:
                return new ArrayList();
            case 20:
                return new LinkedHashSet();
            case 21:
                return new TreeSet();
            default:
                return new ArrayDeque();
        }
    }

    @Override
    public final Object then(Task task) {
        // Kind 7 goes to FcmBroadcastProcessor.d; every other kind goes to c.
        switch (this.kind) {
            case 7:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }

    @Override
    public CredentialClient create_2(Context context) {
        return GoogleSignInPlugin.b(context);
    }

    @Override
    public idtoken.IdTokenCredential createFrom(credentials.StoredCredential credential) {
        return GoogleSignInPlugin.c(credential);
    }

    @Override
    public StreamParser[] createParsers() {
        // Each call returns a new one-element array; kind 12 picks the alternate parser and any
        // other kind the standard one.
        switch (this.kind) {
            case 12:
                return new StreamParser[]{new alternate.AlternateParser()};
            default:
                return new StreamParser[]{new standard.StandardParser()};
        }
    }

    @Override
    public String extract(Object obj) {
        Context context = (Context) obj;
        // Kinds 1, 2 and 3 map to c, b and d; any other kind, 0 included, uses a.
        switch (this.kind) {
            case 1:
                return FirebaseCommonRegistrar.c(context);
            case 2:
                return FirebaseCommonRegistrar.b(context);
            case 3:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }

    @Override
    public void onFailure(Exception exc) {
        FirebaseCrashlytics.a(exc);
    }

    @Override
    public boolean matches(int first, int second, int third, int fourth, int fifth) {
        // Always false, whatever the five arguments are.
        return false;
    }

    @Override
    public Object handle(bytesource.ByteSource source) {
        // Returns the shared DEFAULT result without reading the source.
        return bytesource.SourceResult.DEFAULT;
    }

    @Override
    public Object apply(Object obj) {
        // Kind 6 treats obj as a CrashlyticsReport; any other kind casts it to
        // MessagingClientEventExtension and returns its serialized bytes, so a wrong object type
        // throws ClassCastException.
        switch (this.kind) {
            case 6:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) obj);
            default:
                return ((MessagingClientEventExtension) obj).toByteArray();
        }
    }

    @Override
    public void accept(Object obj) throws IOException {
        // Kind 10 always throws IllegalArgumentException; the %,d format renders Integer.MAX_VALUE
        // with grouping separators, giving 2,147,483,647 in an English locale. Any other kind
        // rethrows obj, which must be an IOException or the cast fails.
        switch (this.kind) {
            case 10:
                bytesource.ByteSource source = (bytesource.ByteSource) obj;
                throw new IllegalArgumentException(String.format("Cannot read more than %,d into a byte array",
                        Integer.MAX_VALUE));
            default:
                throw ((IOException) obj);
        }
    }

    @Override
    public AuthorizationClient create(Context context) {
        return GoogleSignInPlugin.a(context);
    }
}
