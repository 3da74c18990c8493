package com.obtalin.senastampa;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the stand-in servers, the host's part while background work runs, a stored login. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StandIn standIn() {
        return StandIn.start();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks and services work on their own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 30 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Notes the address of each connection that HttpURLConnection opens (it asks the default
     * ProxySelector first) until close().
     */
    public static final class Connections extends ProxySelector implements AutoCloseable {
        private final ProxySelector previous = ProxySelector.getDefault();
        public final List<URI> urls = new CopyOnWriteArrayList<>();

        public Connections() {
            ProxySelector.setDefault(this);
        }

        @Override
        public List<Proxy> select(URI uri) {
            urls.add(uri);
            return Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }

        @Override
        public void close() {
            ProxySelector.setDefault(previous);
        }
    }

    /** The fragment of Main2Activity's tab at that position. */
    public static Fragment tab(Main2Activity main, int position) {
        return ((Main2Activity.SectionsPagerAdapter) ((ViewPager) main.findViewById(R.id.container)).getAdapter()).getItem(position);
    }

    /** What LoginFragment stores after a good login, with the stand-in's user. */
    public static void loggedIn() {
        StandIn s = standIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("DS_USER", Context.MODE_PRIVATE).edit()
                .putString("logged_id", s.user).putString("username", s.user).putString("password", s.password).commit();
    }

    /**
     * FileProvider keeps the paths of an authority for the whole process, but each Robolectric test has its
     * own files dir: a test that shares a file forgets the paths of an earlier test first.
     */
    public static void forgetFileProviderPaths() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Test data: a PDF of the given number of pages, made with iText. */
    public static File pdf(File file, int pages) throws Exception {
        file.getParentFile().mkdirs();
        Document doc = new Document();
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(doc, out);
            doc.open();
            for (int i = 1; i <= pages; i++) {
                doc.newPage();
                doc.add(new Paragraph("Pagina " + i));
            }
            doc.close();
        }
        return file;
    }

    /** The first EditText in a dialog, e.g. the name field of "Salva con nome". */
    public static EditText editText(Dialog dialog) {
        ArrayList<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof EditText) return (EditText) v;
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
        }
        throw new AssertionError("no EditText in " + dialog);
    }
}
