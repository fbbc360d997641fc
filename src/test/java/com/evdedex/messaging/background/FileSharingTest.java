package com.evdedex.messaging.background;

import static com.evdedex.messaging.HostApp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.Recorder;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.HostApp;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.background.document.DownloadDocumentTask;
import com.evdedex.messaging.background.document.UploadDocumentTask;
import com.evdedex.messaging.background.document.UploadDocumentTaskBundle;
import com.evdedex.messaging.background.image.ImageDownloadTask;
import com.evdedex.messaging.background.upload.DocumentTaskParams;
import com.evdedex.messaging.background.upload.DocumentType;
import com.evdedex.messaging.background.upload.UploadTaskParams;
import com.evdedex.messaging.command.VoiceMessageCommand;
import com.evdedex.messaging.exceptions.FileSharingException;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.FileEntry;
import com.evdedex.messaging.network.http.UploadSource;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sharing files with the stand-in: uploads from a content Uri to its storage, and downloads of
 * what it holds, over a connected session.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSharingTest {

    private static final String BRAND = "brand-1";
    private static final String STORAGE = "//" + StubServer.DOMAIN;

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Account account;
    private MessagingComponents session;

    @Before
    public void setUp() throws Exception {
        InfraCore.instance.init(context);
        Engine.reset();
        server = StubServer.start();
        account = server.register(BRAND);
        HostApp.init(context, BRAND);
        Robolectric.setupContentProvider(Picker.class, "files.test");
        session = MessagingEngine.getInstance().getSession();
        session.accountsController.setAuthType(BRAND, new AuthenticationParams(AuthType.SIGN_UP));
        MessagingEngine.getInstance().startWithIds(context, BRAND, BRAND);
        await(() -> MessagingEngine.getInstance().isConnected());
    }

    @After
    public void tearDown() throws Exception {
        session.closeAll(() -> {
        });
        HostApp.stop(server);
    }

    /** A fresh session for each test. */
    private static final class Engine extends MessagingEngine {
        static void reset() {
            instance = null;
        }
    }

    private long storedFile(String relativePath, byte[] bytes) {
        account.files.put(relativePath, bytes);
        return session.fileTable.addFileAsync(1, new FileEntry("PDF", null, null, relativePath, LoadStatus.NOT_STARTED)).executeSync();
    }

    private DocumentTaskParams paramsFor(String relativePath) {
        return new DocumentTaskParams().setContainerName(BRAND).setContext(context).withPath(relativePath)
                .withName(STORAGE).withSource(new UploadSource(null));
    }

    /** The files a user picks, as a content provider describes them: name, mime type and bytes. */
    public static final class Picker extends ContentProvider {
        static final Map<String, Object[]> files = new ConcurrentHashMap<>();

        static Uri pick(String name, String mimeType, byte[] bytes) {
            files.put(name, new Object[]{mimeType, bytes});
            return Uri.parse("content://files.test/" + name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.SIZE});
            cursor.addRow(new Object[]{((byte[]) files.get(uri.getLastPathSegment())[1]).length});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return (String) files.get(uri.getLastPathSegment())[0];
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The file messages that the stand-in received, in order. */
    private List<JSONObject> publishedFiles() {
        List<JSONObject> files = new ArrayList<>();
        for (List<JSONObject> dialog : account.messages.values()) {
            for (JSONObject message : dialog) {
                JSONObject event = message.optJSONObject("event");
                if ("hosted/file".equals(event.optString("contentType"))) {
                    files.add(event.optJSONObject("message"));
                }
            }
        }
        return files;
    }

    private UploadDocumentTask upload(String name, String mimeType, byte[] bytes) throws FileSharingException {
        Uri uri = Picker.pick(name, mimeType, bytes);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        UploadDocumentTaskBundle bundle = new UploadDocumentTaskBundle().setUri(uri).setFileName(name);
        bundle.withPath(BRAND).withName(STORAGE).withSource(new UploadSource(null));
        return new UploadDocumentTask(context, bundle.resolveFileInfo(0, context), null, false);
    }

    /** The screen's part: the file message is published once the bytes are up. */
    private final UploadListener publisher = new UploadListener() {
        @Override
        public void onProgressUpdate() {
        }

        @Override
        public void onUploadCompleted(UploadTaskParams task) {
            task.publishImage(false);
        }

        @Override
        public void onUploadFailed(UploadTaskParams task, Throwable error) {
        }
    };

    private FileEntry rowOf(String eventId) {
        return session.fileTable.getFileByMessageId(session.messages.getMessageRowId(eventId).executeSync());
    }

    private ChatMessage messageOf(String eventId) {
        long rowId = session.messages.getMessageRowId(eventId).executeSync();
        return session.messages.getMessages(BRAND).executeSync().get(rowId);
    }

    @Test
    public void aDocumentAndAPictureAreCopiedPutInTheStorageAndPublishedAsFileMessages() throws Exception {
        byte[] pdf = "%PDF-1.4 report".getBytes();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2};
        UploadDocumentTask document = upload("report.pdf", "application/pdf", pdf);
        UploadDocumentTask picture = upload("photo.png", "image/png", png);
        document.setListener(publisher);
        picture.setListener(publisher);

        // The picture goes once the document's new conversation is open.
        document.onConnectionAvailable();
        await(() -> publishedFiles().size() == 1);
        picture.onConnectionAvailable();
        await(() -> publishedFiles().size() == 2);

        List<JSONObject> published = publishedFiles();
        UploadDocumentTask[] tasks = {document, picture};
        byte[][] bytes = {pdf, png};
        for (int i = 0; i < 2; i++) {
            FileEntry row = rowOf(tasks[i].getUploadId());
            assertTrue(tasks[i].isCompleted());
            assertEquals(LoadStatus.COMPLETED, row.getLoadStatus());
            assertArrayEquals(bytes[i], account.files.get(row.getSwiftPath()));
            assertArrayEquals(bytes[i], Files.readAllBytes(new File(row.getLocalUrl()).toPath()));
            assertEquals(row.getSwiftPath(), published.get(i).getString("relativePath"));
            assertTrue(published.get(i).getString("preview").startsWith("data:image/png;base64,"));
        }
        assertEquals("report.pdf", published.get(0).getString("caption"));
        assertEquals("PDF", published.get(0).getString("fileType"));
        assertEquals("PNG", published.get(1).getString("fileType"));
        assertEquals(ChatMessage.MessageSource.CONSUMER_DOCUMENT, messageOf(document.getUploadId()).getMessageType());
        assertEquals(ChatMessage.MessageSource.CONSUMER, messageOf(picture.getUploadId()).getMessageType());
    }

    @Test
    public void aFileOverTheSizeLimitIsRefusedBeforeAnythingIsSent() throws Exception {
        int requests = account.socketRequests.size();
        try {
            upload("big.pdf", "application/pdf", new byte[5_000_001]);
            throw new AssertionError("no refusal");
        } catch (FileSharingException e) {
            assertEquals("Unsupported file size", e.getMessage());
        }
        assertEquals(requests, account.socketRequests.size());
        assertTrue(account.files.isEmpty());
    }

    @Test
    public void aVoiceMessageIsUploadedAndPublishedWithTheRecordingAsItsPreview() throws Exception {
        byte[] voice = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        File recording = new File(context.getCacheDir(), "voice.m4a");
        Files.write(recording.toPath(), voice);
        String base64 = Base64.encodeToString(voice, Base64.NO_WRAP);
        VoiceMessageCommand command = new VoiceMessageCommand(session, BRAND, BRAND, null, null, "", BRAND,
                new MaskedMessage("", "", "", false), "audio/m4a");

        command.sendVoiceData(recording.getPath(), "audio/mp4", base64);

        await(() -> publishedFiles().size() == 1);
        JSONObject published = publishedFiles().get(0);
        assertEquals("data:audio/m4a;base64," + base64, published.getString("preview"));
        assertEquals("M4A", published.getString("fileType"));
        assertArrayEquals(voice, account.files.get(published.getString("relativePath")));
        assertEquals(ChatMessage.MessageSource.CONSUMER_VOICE, messageOf(command.getUploadId()).getMessageType());
        assertEquals(LoadStatus.COMPLETED, rowOf(command.getUploadId()).getLoadStatus());
    }

    @Test
    public void aDocumentDownloadSavesTheStoredBytesUnderTheBrandsDocumentsFolder() throws Exception {
        byte[] pdf = "%PDF-1.4 report".getBytes();
        long row = storedFile("/storage/brand-1/report.pdf", pdf);
        Recorder<String> saved = new Recorder<>();

        new DownloadDocumentTask(paramsFor("/storage/brand-1/report.pdf"), DocumentType.PDF).download(row, null, saved);

        File file = new File(saved.value());
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        assertEquals(new File(context.getFilesDir(), "documents/" + BRAND).getCanonicalPath(), file.getParentFile().getCanonicalPath());
        assertTrue(file.getName().endsWith(".pdf"));
        FileEntry entry = session.fileTable.fetchFileAsync(row).executeSync();
        assertEquals(file.getPath(), entry.getLocalUrl());
        assertEquals(LoadStatus.COMPLETED, entry.getLoadStatus());
        assertEquals("ms.GenerateURLForDownloadFile", account.socketRequests.get(account.socketRequests.size() - 1).getString("type"));
    }

    @Test
    public void aClosedConversationsImageComesThroughTheHistoryServiceAndAMissingFileFailsTheRow() throws Exception {
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        long row = storedFile("/storage/brand-1/photo.jpg", jpeg);
        long missing = storedFile("/storage/brand-1/gone.jpg", jpeg);
        account.files.remove("/storage/brand-1/gone.jpg");
        Recorder<String> saved = new Recorder<>();
        Recorder<String> failed = new Recorder<>();

        new ImageDownloadTask(paramsFor("/storage/brand-1/photo.jpg")).download(row, "conv-1", saved);
        new ImageDownloadTask(paramsFor("/storage/brand-1/gone.jpg")).download(missing, "conv-1", failed);

        assertArrayEquals(jpeg, Files.readAllBytes(new File(saved.value()).toPath()));
        assertTrue(saved.value().contains("/images/" + BRAND + "/"));
        assertTrue(server.received().stream().anyMatch(request -> request.getUrl().encodedPath().endsWith("/file-sharing")));
        assertTrue(failed.error().getMessage().contains("404"));
        assertEquals(LoadStatus.FAILED, session.fileTable.fetchFileAsync(missing).executeSync().getLoadStatus());
    }
}
