package com.facebook.login.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alternate.AlternateParser;
import android.content.Context;
import bytesource.ByteSource;
import bytesource.SourceResult;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import java.io.IOException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import media.StreamParser;
import objects.DefaultInstance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standard.StandardParser;

@RunWith(RobolectricTestRunner.class)
public class KindedDelegateTest {
  @Test
  public void constructGivesContainerPerKind() {
    Class<?>[] types = {DefaultInstance.class, LinkedHashMap.class, TreeMap.class, ConcurrentHashMap.class,
        ConcurrentSkipListMap.class, ArrayList.class, LinkedHashSet.class, TreeSet.class};
    for (int kind = 14; kind <= 21; kind++) {
      assertEquals(types[kind - 14], new KindedDelegate(kind).construct().getClass());
    }
    assertEquals(ArrayDeque.class, new KindedDelegate(0).construct().getClass());
    assertEquals(ArrayDeque.class, new KindedDelegate(22).construct().getClass());
  }

  @Test
  public void createParsersPicksAlternateForTwelve() {
    StreamParser[] alternate = new KindedDelegate(12).createParsers();
    StreamParser[] standard = new KindedDelegate(0).createParsers();
    assertEquals(1, alternate.length);
    assertTrue(alternate[0] instanceof AlternateParser);
    assertEquals(1, standard.length);
    assertTrue(standard[0] instanceof StandardParser);
  }

  @Test
  public void extractAndThenDispatchByKind() {
    Context context = RuntimeEnvironment.getApplication();
    String[] expected = {FirebaseCommonRegistrar.a(context), FirebaseCommonRegistrar.c(context),
        FirebaseCommonRegistrar.b(context), FirebaseCommonRegistrar.d(context)};
    assertEquals(4, new HashSet<>(Arrays.asList(expected)).size());
    for (int kind = 0; kind <= 3; kind++) {
      assertEquals(expected[kind], new KindedDelegate(kind).extract(context));
    }
    Task task = new Task(42);
    assertEquals(FcmBroadcastProcessor.d(task), new KindedDelegate(7).then(task));
    assertEquals(FcmBroadcastProcessor.c(task), new KindedDelegate(0).then(task));
    assertFalse(FcmBroadcastProcessor.c(task).equals(FcmBroadcastProcessor.d(task)));
  }

  @Test
  public void acceptThrowsByKind() throws IOException {
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.ENGLISH);
    try {
      new KindedDelegate(10).accept(new ByteSource());
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("2,147,483,647"));
    } finally {
      Locale.setDefault(locale);
    }
    IOException given = new IOException("disk");
    try {
      new KindedDelegate(0).accept(given);
      fail();
    } catch (IOException e) {
      assertSame(given, e);
    }
  }

  @Test
  public void applyHandleAndMatches() {
    CrashlyticsReport report = new CrashlyticsReport("session-1");
    assertArrayEquals(DataTransportCrashlyticsReportSender.a(report), (byte[]) new KindedDelegate(6).apply(report));
    MessagingClientEventExtension event = new MessagingClientEventExtension("message-1");
    assertArrayEquals(event.toByteArray(), (byte[]) new KindedDelegate(0).apply(event));
    assertSame(SourceResult.DEFAULT, new KindedDelegate(0).handle(new ByteSource()));
    assertFalse(new KindedDelegate(0).matches(1, 2, 3, 4, 5));
  }
}
