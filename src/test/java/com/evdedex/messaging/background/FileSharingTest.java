/*
 * Shares files from the conversation screen against a StubServer. A content provider and a
 * registered input stream play the system picker, and the screen's attach action picks the file.
 * The tests then check the file message the server recorded, the bytes in the server's file store,
 * and the local copy with its file row. For received files, the server side opens a conversation
 * and shares a file as an agent; the test taps the bubble and reads the bytes back through the
 * view intent's Uri. setUp resets the engine, the infrastructure context and FileProvider's cached
 * roots, then waits for a subscribed socket session. tearDown logs out and waits for the server's
 * sockets to close.
 */
package com.evdedex.messaging.background;

import static com.evdedex.messaging.HostApp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.messaging_ui.ConversationActivity;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.messaging_ui.view.adapter.viewholder.FileViewHolder;
import com.evdedex.messaging.HostApp;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.FileEntry;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sharing files from the conversation screen against the stand-in: a picked file is uploaded to
 * its storage and published (an audio file as a voice message, whose bubble plays it), and a
 * received file's bubble downloads the file on tap and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSharingTest {

    /** A new account each test, as the database outlives the test. */
    private final String brand = "brand-" + UUID.randomUUID();
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Account account;
    /**
     * The engine's session once the screen is open; its message and file tables link published
     * events to their stored rows.
     */
    private MessagingComponents session;
    private ConversationActivity screen;

    @Before
    public void setUp() throws Exception {
        // Clears the engine's static instance left by an earlier test.
        Engine.reset();
        server = StubServer.start();
        account = server.register(brand);
        account.connectorId = "connector-1";
        Robolectric.setupContentProvider(Picker.class, "files.test");
        // The SDK's context and FileProvider's roots are kept from the first test; each test has its own files folder.
        Field infraContext = InfraCore.class.getDeclaredField("applicationContext");
        infraContext.setAccessible(true);
        // Nulls the kept context so that init below takes this test's application.
        infraContext.set(InfraCore.instance, null);
        InfraCore.instance.init(context);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        screen = Robolectric.buildActivity(ConversationActivity.class, HostApp.showConversation(context, brand, AuthType.UN_AUTH)).setup().get();
        session = MessagingEngine.getInstance().getSession();
        // Waits until the server has a socket session with a subscription id.
        await(() -> !server.messaging.sessions().isEmpty() && server.messaging.sessions().get(0).subscriptionId != null);
    }

    @After
    public void tearDown() throws Exception {
        HostApp.logOut(context, brand, server);
    }

    /** A fresh session for each test. */
    private static final class Engine extends MessagingEngine {
        static void reset() {
            // Clears MessagingEngine's static instance field, reached through this subclass.
            instance = null;
        }
    }

    /** The files a user picks, as a content provider describes them: name, mime type and bytes. */
    public static final class Picker extends ContentProvider {
        /**
         * Keyed by file name, the last segment of its Uri; each value holds a mime type and the
         * byte array whose length is reported as the size.
         */
        static final Map<String, Object[]> files = new ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** One column, the file's size or its name. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers only the first projected column: for SIZE, the declared byte count,
            // otherwise the name. For example, the first test's report.pdf gives 3015 for SIZE.
            MatrixCursor cursor = new MatrixCursor(projection);
            String name = uri.getLastPathSegment();
            cursor.addRow(new Object[]{OpenableColumns.SIZE.equals(projection[0]) ? ((byte[]) files.get(name)[1]).length : name});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return (String) files.get(uri.getLastPathSegment())[0];
        }

        /**
         * The picker only serves reads, so insert, delete and update change nothing.
         */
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

    /** Picks the file with the screen's attach action, as the system picker hands it back. */
    private void pick(String name, String mimeType, byte[] bytes) {
        // The declared bytes and the stream content are the same array.
        pick(name, mimeType, bytes, bytes);
    }

    /** Picks a file of these bytes whose stream gives the content, at most 1 KB a read, as a pipe does. */
    private void pick(String name, String mimeType, byte[] bytes, byte[] content) {
        Uri uri = Uri.parse("content://files.test/" + name);
        Picker.files.put(name, new Object[]{mimeType, bytes});
        // Each read gives at most 1024 bytes and available reports 0, so a reader has to loop
        // until the end of the stream and cannot size a buffer from available.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new FilterInputStream(new ByteArrayInputStream(content)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1024));
            }

            @Override
            public int available() {
                return 0;
            }
        });
        // The attach menu item must start a GET_CONTENT intent; the result then returns the Uri as
        // a successful pick.
        shadowOf(screen).clickMenuItem(R.id.lpui_menu_attach);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The file messages that the stand-in received, in order. */
    private List<JSONObject> publishedFiles() {
        List<JSONObject> files = new ArrayList<>();
        for (List<JSONObject> dialog : account.messages.values()) {
            for (JSONObject message : dialog) {
                // Keeps only events whose contentType is hosted/file, across all dialogs.
                if ("hosted/file".equals(message.optJSONObject("event").optString("contentType"))) {
                    files.add(message);
                }
            }
        }
        return files;
    }

    private static JSONObject fileOf(JSONObject published) throws Exception {
        // The file's details sit as an object under event.message.
        return published.getJSONObject("event").getJSONObject("message");
    }

    private FileEntry rowOf(JSONObject published) {
        // Maps the published eventId to the stored message's row id, then to its file row.
        return session.fileTable.getFileByMessageId(session.messages.getMessageRowId(published.optString("eventId")).executeSync());
    }

    private ChatMessage messageOf(JSONObject published) {
        long rowId = session.messages.getMessageRowId(published.optString("eventId")).executeSync();
        // The same row-id lookup, then the message with that row id among the brand's stored
        // messages.
        return session.messages.getMessages(brand).executeSync().get(rowId);
    }

    /** The screen's file bubble with this caption; null while there is none. */
    private FileViewHolder bubble(String caption) {
        RecyclerView list = screen.findViewById(R.id.lpui_conversation_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            TextView text = holder.itemView.findViewById(R.id.lpui_message_text);
            // Matches the whole caption exactly, and only on file view holders; text bubbles are
            // skipped.
            if (holder instanceof FileViewHolder && caption.equals(text.getText().toString())) {
                return (FileViewHolder) holder;
            }
        }
        return null;
    }

    private void tap(String caption) throws InterruptedException {
        await(() -> bubble(caption) != null);
        // Looks the bubble up again after the wait and clicks its image view, which starts
        // playback, download or opening.
        bubble(caption).itemView.findViewById(R.id.lpui_message_image).performClick();
    }

    /** The view intent that the screen opens a file with, once it has started it. */
    private Intent opened() throws InterruptedException {
        // Peeking leaves the intent in place and get then takes it, so a later call waits for the
        // next intent.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    /** The bytes of the app's file that a view intent's Uri gives to another app. */
    private byte[] read(Uri uri) throws Exception {
        assertEquals(context.getPackageName() + ".files", uri.getAuthority());
        // The Uri path is "/files/" followed by a path inside the files folder; for example,
        // /files/documents/<brand>/guide.pdf is read from filesDir/documents/<brand>/guide.pdf.
        return Files.readAllBytes(new File(context.getFilesDir(), uri.getPath().substring("/files/".length())).toPath());
    }

    @Test
    public void aPickedDocumentAndPictureAreCopiedPutInTheStorageAndPublishedAsFileMessages() throws Exception {
        // 15 header bytes plus 3000 newlines make 3015 bytes, so the copy needs three 1 KB reads.
        byte[] pdf = ("%PDF-1.4 report" + "\n".repeat(3000)).getBytes();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2};

        // The picture goes once the document's new conversation is open.
        pick("report.pdf", "application/pdf", pdf);
        // The first publish means the conversation is open, so the second file goes into it.
        await(() -> publishedFiles().size() == 1);
        pick("photo.png", "image/png", png);
        await(() -> publishedFiles().size() == 2);

        List<JSONObject> published = publishedFiles();
        // Both file rows must reach COMPLETED before the local copies are compared.
        await(() -> rowOf(published.get(0)).getLoadStatus() == LoadStatus.COMPLETED && rowOf(published.get(1)).getLoadStatus() == LoadStatus.COMPLETED);
        byte[][] bytes = {pdf, png};
        for (int i = 0; i < 2; i++) {
            JSONObject file = fileOf(published.get(i));
            FileEntry row = rowOf(published.get(i));
            // The server's store, keyed by the row's swift path, and the local copy both hold the
            // picked bytes, and the published relativePath is that same path.
            assertArrayEquals(bytes[i], account.files.get(row.getSwiftPath()));
            assertArrayEquals(bytes[i], Files.readAllBytes(new File(row.getLocalUrl()).toPath()));
            assertEquals(row.getSwiftPath(), file.getString("relativePath"));
            // The document and the picture each carry a PNG preview as a data Uri.
            assertTrue(file.getString("preview").startsWith("data:image/png;base64,"));
        }
        assertEquals("report.pdf", fileOf(published.get(0)).getString("caption"));
        assertEquals("PDF", fileOf(published.get(0)).getString("fileType"));
        assertEquals("PNG", fileOf(published.get(1)).getString("fileType"));
        // The document is stored as CONSUMER_DOCUMENT and the picture as plain CONSUMER.
        assertEquals(ChatMessage.MessageSource.CONSUMER_DOCUMENT, messageOf(published.get(0)).getMessageType());
        assertEquals(ChatMessage.MessageSource.CONSUMER, messageOf(published.get(1)).getMessageType());

        // Tapping the completed document opens it with a view intent whose Uri gives back the same
        // bytes.
        tap("report.pdf");
        Intent view = opened();
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(pdf, read(view.getData()));
    }

    @Test
    public void aFileOverTheSizeLimitOrThatCantBeReadIsRefusedBeforeAnythingIsSent() throws Exception {
        // 5,000,001 bytes, one over 5,000,000, is refused by size; the second file declares 3000
        // bytes, but its stream ends after 2000.
        pick("big.pdf", "application/pdf", new byte[5_000_001]);
        pick("cut.pdf", "application/pdf", new byte[3000], new byte[2000]);

        // A refusal leaves no event to wait for, so a fixed pause gives any wrong send time to
        // show: no conversation, no upload URL request and no stored message.
        Thread.sleep(300);
        assertTrue(account.conversations.isEmpty());
        assertTrue(account.socketRequests.stream().noneMatch(request -> request.optString("type").startsWith("ms.GenerateURL")));
        assertTrue(session.messages.getMessages(brand).executeSync().isEmpty());
    }

    @Test
    public void aPickedAudioFileGoesAsAVoiceMessageWhoseBubblePlaysItStoppingTheOneThatPlays() throws Exception {
        byte[] voice = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer that the screen creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        pick("voice.mp3", "audio/mpeg", voice);

        await(() -> publishedFiles().size() == 1);
        JSONObject published = publishedFiles().get(0);
        JSONObject file = fileOf(published);
        // For a voice file, the preview is the whole file as a base64 data Uri of its own mime
        // type.
        assertEquals("data:audio/mpeg;base64," + Base64.encodeToString(voice, Base64.NO_WRAP), file.getString("preview"));
        assertEquals("MP3", file.getString("fileType"));
        assertArrayEquals(voice, account.files.get(file.getString("relativePath")));
        assertEquals(ChatMessage.MessageSource.CONSUMER_VOICE, messageOf(published).getMessageType());
        await(() -> rowOf(published).getLoadStatus() == LoadStatus.COMPLETED);

        // Gives the local file a duration of 60,000 ms, so the shadow player can prepare and start
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rowOf(published).getLocalUrl()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // A voice bubble's caption is empty. The second tap creates a second player and ends the
        // first, leaving only the new one started.
        tap("");
        tap("");
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void anAgentsDocumentShowsAsAFileBubbleThatDownloadsOnTapAndOpens() throws Exception {
        // The server opens a conversation for the brand's first consumer, and an agent then shares
        // a PDF in it.
        String conversationId = server.conversations.openConversation(brand, account.consumers.keySet().iterator().next());
        byte[] pdf = "%PDF-1.4 guide".getBytes();
        server.conversations.agentSharesFile(brand, conversationId, "agent-1", "guide.pdf", "PDF", pdf);
        await(() -> bubble("guide.pdf") != null);
        // Not downloaded yet: the bubble offers the download, with no progress.
        assertEquals(View.GONE, bubble("guide.pdf").itemView.findViewById(R.id.lpui_attachment_progress).getVisibility());

        // The tap downloads the file and then opens it.
        tap("guide.pdf");

        Intent view = opened();
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(pdf, read(view.getData()));
        FileEntry row = rowOf(account.messages.get(conversationId).get(0));
        assertEquals(LoadStatus.COMPLETED, row.getLoadStatus());
        // The download is saved under filesDir/documents/<brand>.
        assertEquals(new File(context.getFilesDir(), "documents/" + brand).getCanonicalPath(), new File(row.getLocalUrl()).getParentFile().getCanonicalPath());
        // The last socket request asked for a download URL.
        assertEquals("ms.GenerateURLForDownloadFile", account.socketRequests.get(account.socketRequests.size() - 1).getString("type"));
    }

    @Test
    public void aClosedConversationsPictureComesThroughTheHistoryServiceAndAMissingFileFailsItsRow() throws Exception {
        String conversationId = server.conversations.openConversation(brand, account.consumers.keySet().iterator().next());
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        server.conversations.agentSharesFile(brand, conversationId, "agent-1", "photo", "JPG", jpeg);
        // agentSharesFile returns the file's storage key, so removing it leaves the second message
        // pointing at a missing file.
        account.files.remove(server.conversations.agentSharesFile(brand, conversationId, "agent-1", "gone", "JPG", jpeg));
        await(() -> bubble("gone") != null);
        // The agent closes the conversation, and the test waits until the local dialog is closed
        // too.
        server.conversations.close(brand, conversationId, "AGENT");
        await(() -> session.dialogs.getDialog(conversationId) != null && session.dialogs.getDialog(conversationId).isClosed());

        // Both bubbles are tapped, but only the photo gets a view intent.
        tap("photo");
        tap("gone");

        Intent view = opened();
        assertEquals("image/jpeg", view.getType());
        assertArrayEquals(jpeg, read(view.getData()));
        // Pictures are saved under images/<brand> rather than documents.
        assertTrue(view.getData().getPath().contains("/images/" + brand + "/"));
        // A closed conversation's file is fetched through an HTTP request to a path ending in
        // /file-sharing.
        assertTrue(server.received().stream().anyMatch(request -> request.getUrl().encodedPath().endsWith("/file-sharing")));
        // The missing file's row ends FAILED.
        await(() -> rowOf(account.messages.get(conversationId).get(1)).getLoadStatus() == LoadStatus.FAILED);
    }
}
