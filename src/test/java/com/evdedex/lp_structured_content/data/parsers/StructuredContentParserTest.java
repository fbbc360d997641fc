/*
 * Exercises StructuredContentParser.ElementParserCompanion on JSON strings. parse builds a
 * ContentElement tree: layouts hold children that link back to their parent, and leaf elements
 * carry style and click actions. It returns null for null, untyped or unknown-typed input, and
 * leaves out bad children and bad actions. isStructuredContentEmpty is true only for a layout
 * whose elements array is empty. SAMPLE is public because LPStructuredContentTest renders the same
 * card.
 */
package com.evdedex.lp_structured_content.data.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.evdedex.lp_structured_content.data.model.actions.LinkAction;
import com.evdedex.lp_structured_content.data.model.actions.NavigateAction;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;
import com.evdedex.lp_structured_content.model.tree.node.ContentElement;
import com.evdedex.lp_structured_content.model.tree.node.content.ButtonElement;
import com.evdedex.lp_structured_content.model.tree.node.content.ElementStyle;
import com.evdedex.lp_structured_content.model.tree.node.content.ImageElement;
import com.evdedex.lp_structured_content.model.tree.node.content.MapElement;
import com.evdedex.lp_structured_content.model.tree.node.content.TextElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.LayoutElement;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StructuredContentParserTest {
    /** A card with each kind of element: image, text, button, horizontal layout and map. */
    public static final String SAMPLE = "{'type':'vertical','tooltip':'card','elements':["
            + "{'type':'image','url':'https://example.com/a.png','tooltip':'img','click':{'actions':[{'type':'link','uri':'https://example.com','android':{'uri':'app://x'}}]}},"
            + "{'type':'text','text':'Hello','style':{'bold':true,'color':'#ff0000','size':'large'}},"
            + "{'type':'button','title':'Buy','class':'button','style':{'background-color':'#00ff00','border-color':'#0000ff','border-radius':8},"
            + " 'click':{'metadata':[{'id':'A1'}],'actions':[{'type':'link','uri':'https://example.com/buy'},{'type':'publishText','text':'I bought'}]}},"
            + "{'type':'horizontal','elements':[{'type':'text','text':'L'},{'type':'text','text':'R'}]},"
            + "{'type':'map','la':'32.08','lo':34.78,'click':{'actions':[{'type':'navigate','la':32.08,'lo':34.78}]}}]}";

    private static ContentElement parse(String json) throws Exception {
        return StructuredContentParser.ElementParserCompanion.parse(new JSONObject(json));
    }

    @Test
    public void sampleParsesIntoItsTree() throws Exception {
        LayoutElement card = (LayoutElement) parse(SAMPLE);
        assertTrue(card.isVertical());
        assertEquals("card", card.getDescription());
        List<ContentElement> children = card.getChildren();
        assertEquals(5, children.size());

        ImageElement image = (ImageElement) children.get(0);
        assertEquals("https://example.com/a.png", image.getUrl());
        // The link takes the uri from the android object over the generic uri.
        assertEquals("app://x", ((LinkAction) image.getActions().get(0)).getUri());

        TextElement text = (TextElement) children.get(1);
        assertEquals("Hello", text.getText());
        assertTrue(text.getStyle().isBold());
        assertEquals(Color.RED, (int) text.getStyle().getColor());
        assertEquals(ElementStyle.FontSize.large, text.getStyle().getSize());

        ButtonElement button = (ButtonElement) children.get(2);
        assertEquals("Buy", button.getTitle());
        assertEquals("button", button.getCssClass());
        // getAction gives "link" although getActions() puts publishText first, so the two do not
        // follow the same order.
        assertEquals("link", button.getAction());
        assertEquals(8, (int) button.getStyle().getBorderRadius());
        // The publish-text action is sorted first and carries the click's metadata.
        PublishTextAction publish =
                (PublishTextAction) button.getActions().get(0);
        assertEquals("I bought", publish.getText());
        assertEquals("A1", publish.getMetadata().getJSONObject(0).getString("id"));
        assertEquals("https://example.com/buy", ((LinkAction) button.getActions().get(1)).getUri());

        LayoutElement row = (LayoutElement) children.get(3);
        assertFalse(row.isVertical());
        assertEquals(2, row.getChildren().size());
        // Children keep a reference to their layout, two levels deep: card, then row, then text.
        assertSame(card, row.getParent());
        assertSame(row, row.getChildren().get(1).getParent());

        MapElement map = (MapElement) children.get(4);
        // Coordinates are floats here, compared within 1e-4, while the navigate action keeps them
        // as strings.
        assertEquals(32.08f, map.getLatitude(), 1e-4);
        assertEquals(34.78f, map.getLongitude(), 1e-4);
        NavigateAction navigate = (NavigateAction) map.getActions().get(0);
        assertEquals("32.08", navigate.getLatitude());
        assertEquals("34.78", navigate.getLongitude());
    }

    @Test
    public void onlyALayoutWithNoElementsIsEmpty() throws Exception {
        // Only an empty elements array counts as empty; a layout with no elements key at all does
        // not.
        assertTrue(StructuredContentParser.ElementParserCompanion.isStructuredContentEmpty(
                new JSONObject("{'type':'horizontal','elements':[]}")));
        assertFalse(StructuredContentParser.ElementParserCompanion.isStructuredContentEmpty(
                new JSONObject("{'type':'vertical','elements':[{'type':'text','text':'a'}]}")));
        assertFalse(StructuredContentParser.ElementParserCompanion.isStructuredContentEmpty(
                new JSONObject("{'type':'vertical'}")));
    }

    @Test
    public void unknownTypesAndBadJsonAreRejected() throws Exception {
        assertNull(parse("{'type':'video'}"));
        assertNull(parse("{'text':'no type'}"));
        // A null object also gives null rather than throwing.
        assertNull(StructuredContentParser.ElementParserCompanion.parse(null));
        // An unknown or bad child is left out, and the rest of the layout stays.
        LayoutElement card = (LayoutElement) parse("{'type':'vertical','elements':[{'type':'video'},"
                + "{'type':'button','title':'x','click':{'actions':[{'uri':'no type'}]}},{'type':'text','text':'kept'}]}");
        assertEquals(1, card.getChildren().size());
        assertEquals("kept", ((TextElement) card.getChildren().get(0)).getText());
        // An unknown or incomplete action is left out of the click.
        ImageElement image = (ImageElement) parse("{'type':'image','url':'u','click':{'actions':"
                + "[{'type':'teleport'},{'type':'navigate','la':1},{'type':'datePicker','title':'When?'}]}}");
        assertEquals(1, image.getActions().size());
        assertEquals("", image.getAction());
        // A title that is not a string escapes the parser.
        assertThrows(ClassCastException.class, () -> parse("{'type':'button','title':5}"));
    }
}
