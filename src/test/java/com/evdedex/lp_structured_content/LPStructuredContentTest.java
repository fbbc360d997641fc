/*
 * Loads structured-content JSON through LPStructuredContent into a host container and checks the
 * views it builds, how taps reach the host, and its error logging. setUp builds an Activity whose
 * ConstraintLayout screen holds the container. The host's BubbleContext and DimensionListener each
 * append one string per callback to events, so tests compare ordered event lists. load() parses
 * the JSON and idles the main looper so posted layout and image work is done before asserting.
 * Subscribed ERROR logs are collected in errors.
 */
package com.evdedex.lp_structured_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdedex.lp_structured_content.data.parsers.StructuredContentParserTest;
import com.evdedex.lp_structured_content.logger.SCLogLevel;
import com.evdedex.lp_structured_content.ui.BubbleContext;
import com.evdedex.lp_structured_content.ui.bubble.DimensionListener;
import com.evdedex.lp_structured_content.ui.viewpager.CustomViewPager;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LPStructuredContentTest {
    /**
     * Callbacks in arrival order; tests clear the list just before the action whose events they
     * compare.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private ConstraintLayout container;
    private LPStructuredContent structuredContent;

    /** The host: a container inside a ConstraintLayout, and callbacks that record what reaches them. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The views are built from this AppCompat-themed context, not from the bare Activity.
        Context context = new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light);
        ConstraintLayout screen = new ConstraintLayout(context);
        container = new ConstraintLayout(context);
        // A width of 0 inside a ConstraintLayout means "match constraint". The 0.8 percent-width
        // check later reads this container's LayoutParams.
        screen.addView(container, new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(screen);
        BubbleContext host = new BubbleContext() {
            @Override public void onLink(String uri, JSONArray meta) { events.add("link " + uri + " " + meta); }
            @Override public void onNavigate(String la, String lo, JSONArray meta) { events.add("navigate " + la + "," + lo); }
            @Override public void onPublishText(String text, JSONArray meta) { events.add("publish " + text + " " + meta); }
            @Override public void onDatePicker(JSONObject params) { events.add("datePicker " + params.optString("title")); }
        };
        DimensionListener dimensions = new DimensionListener() {
            @Override public void onLayoutChanged() { events.add("layoutChanged"); }
            @Override public void loadImage(ImageView view, String url) { events.add("image " + url); }
            @Override public void onPageScrolled(int position, float offset, int offsetPixels) {}
            @Override public void onQuickRepliesLoaded() { events.add("quickRepliesLoaded"); }
        };
        // The third argument is called when a quick reply is used; it records "quickReplyClicked".
        structuredContent = new LPStructuredContent(context, host, () -> events.add("quickReplyClicked"), dimensions);
        structuredContent.subscribeToLogs((level, msg) -> {
            if (level == SCLogLevel.ERROR) errors.add(msg);
        });
        // The container must be set before loading; with a null container, load throws
        // IllegalArgumentException, as the last test shows.
        structuredContent.setContainer(container);
    }

    private void load(String json) throws Exception {
        structuredContent.load(new JSONObject(json));
        // Runs the tasks load posted to the main looper, such as layout and image requests.
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static List<TextView> textViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<TextView> textViews = new ArrayList<>();
        for (View v : views) textViews.add((TextView) v);
        return textViews;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView v : textViews(root)) texts.add(v.getText().toString());
        return texts;
    }

    @Test
    public void verticalCardRendersItsElementsAsViews() throws Exception {
        load(StructuredContentParserTest.SAMPLE);

        assertEquals(1, container.getChildCount());
        LinearLayout card = (LinearLayout) container.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, card.getOrientation());
        // The map view adds a text of its own (no Play services here).
        assertEquals(List.of("Hello", "Buy", "L", "R"), texts(card).subList(0, 4));
        // The style's color #ff0000 becomes Color.RED on the text view.
        assertEquals(Color.RED, textViews(card).get(0).getCurrentTextColor());
        List<View> maps = new ArrayList<>();
        collect(card, MapView.class, maps);
        assertEquals(1, maps.size());
        // The bubble takes its share of the host's width, and the host hears of the new layout.
        assertEquals(0.8f, ((ConstraintLayout.LayoutParams) container.getLayoutParams()).matchConstraintPercentWidth, 1e-6);
        assertTrue(events.contains("image https://example.com/a.png"));
        assertTrue(events.contains("layoutChanged"));
    }

    @Test
    public void tapsRunTheElementActionsOnTheHost() throws Exception {
        load(StructuredContentParserTest.SAMPLE);
        events.clear();

        container.findViewById(R.id.button_element).performClick();
        // Publish comes before link, although the JSON lists link first, because the parser sorts
        // publishText first. Both actions carry the click's metadata id A1.
        assertEquals(List.of("publish I bought [{\"id\":\"A1\"}]", "link https://example.com/buy [{\"id\":\"A1\"}]"), events);

        events.clear();
        ((View) container.findViewById(R.id.image_element).getParent()).performClick();
        // The image uses the Android-specific uri instead of the generic one. Its click has no
        // metadata, so null is passed.
        assertEquals(List.of("link app://x null"), events);

        // Clears the previous card so that findViewById finds the new button.
        container.removeAllViews();
        load("{'type':'button','title':'Where','click':{'actions':[{'type':'navigate','la':'1.5','lo':'2.5'},"
                + "{'type':'datePicker','title':'When?'}]}}");
        events.clear();
        container.findViewById(R.id.button_element).performClick();
        // navigate gets la and lo as given; datePicker gets the parameters holding the title.
        assertEquals(List.of("navigate 1.5,2.5", "datePicker When?"), events);
    }

    @Test
    public void quickRepliesRenderInRowsAndTellTheHostWhenUsed() throws Exception {
        // Three buttons at two per row give two rows: two buttons, then one. The third title is
        // longer than the length limit.
        load("{'type':'quickReplies','buttonsPerRow':2,'elements':["
                + "{'type':'button','title':'Yes','click':{'actions':[{'type':'publishText','text':'yes'}]}},"
                + "{'type':'button','title':'No'},"
                + "{'type':'button','title':'A title much longer than the limit'}]}");

        ViewGroup rows = container.findViewById(R.id.buttons_row_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals(List.of("Yes", "No"), texts(rows.getChildAt(0)));
        // The long title keeps its first 22 characters ("A title much longer th") and gains "...".
        assertEquals(List.of("A title much longer th..."), texts(rows.getChildAt(1)));
        Button yes = (Button) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        // The content description counts the button's place among all three replies, not within
        // its row.
        assertTrue(yes.getContentDescription().toString().contains("Quick reply 1 of 3: Yes"));
        assertTrue(events.contains("quickRepliesLoaded"));

        events.clear();
        yes.performClick();
        // The host hears the publish first (null metadata, since the click has none) and then the
        // quick-reply use.
        assertEquals(List.of("publish yes null", "quickReplyClicked"), events);
    }

    @Test
    public void carouselPagesAreCardsWithTheirImages() throws Exception {
        load("{'type':'carousel','margin':8,'elements':["
                + "{'type':'vertical','elements':[{'type':'text','text':'Page 1'},{'type':'image','url':'https://example.com/1.png'}]},"
                + "{'type':'vertical','elements':[{'type':'text','text':'Page 2'}]}]}");

        // A carousel renders as a CustomViewPager holding one page per element.
        CustomViewPager pager = (CustomViewPager) container.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("Page 1"));
        assertTrue(events.contains("image https://example.com/1.png"));

        // A large font widens the pages, but no page is wider than the pager.
        RuntimeEnvironment.setFontScale(1.3f);
        // With a font scale of 1.3 the page width is capped at 1, the full pager width.
        assertEquals(1f, pager.getAdapter().getPageWidth(0), 0f);
    }

    @Test
    public void badContentIsLoggedAndNothingIsShown() throws Exception {
        // A non-string title throws ClassCastException in the parser, and an unknown type parses
        // to null. Both are logged as "Failed to load", and neither adds a view.
        load("{'type':'button','title':5}");
        load("{'type':'video'}");
        assertEquals(0, container.getChildCount());
        assertEquals(2, errors.stream().filter(e -> e.startsWith("StructuredContentHandler: Failed to load")).count());

        structuredContent.setContainer(null);
        // With no container set, load refuses the content with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> structuredContent.load(new JSONObject("{'type':'text','text':'a'}")));
    }
}
