/*
 * Turns a tree of structured-content elements into an Android view hierarchy by double dispatch:
 * each visit method inflates a view for its element and adds it to the shared container field.
 * Layout and carousel visits swap container for a new group, then put the saved one back and add
 * the new group to it, so nesting follows the element tree. Leaf visits first call
 * ensureContainer, so a message with a single element still gets a bordered vertical root. Before
 * each child's accept, its parent layout sets the child's border flags. These flags then decide
 * the margins, corner radii and separators, and applyPercentWidth reports the root's width
 * fraction to bubbleOptions.
 */
package com.evdedex.lp_structured_content.ui.bubble;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.model.tree.node.ContentElement;
import com.evdedex.lp_structured_content.model.tree.node.content.ButtonElement;
import com.evdedex.lp_structured_content.model.tree.node.content.ElementStyle;
import com.evdedex.lp_structured_content.model.tree.node.content.ImageElement;
import com.evdedex.lp_structured_content.model.tree.node.content.MapElement;
import com.evdedex.lp_structured_content.model.tree.node.content.TextElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.CarouselElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.LayoutElement;
import com.evdedex.lp_structured_content.model.tree.node.layout.QuickRepliesElement;
import com.evdedex.lp_structured_content.logger.Logger;
import com.evdedex.lp_structured_content.ui.BubbleContext;
import com.evdedex.lp_structured_content.ui.customlayout.RoundedCornersLayout;
import com.evdedex.lp_structured_content.ui.quickreplies.QuickRepliesControl;
import com.evdedex.lp_structured_content.ui.viewpager.CustomViewPager;
import com.evdedex.lp_structured_content.ui.viewpager.PageImageLoader;
import com.evdedex.lp_structured_content.ui.viewpager.PageChangeListener;
import com.evdedex.lp_structured_content.ui.viewpager.StructuredContentPagerAdapter;

import java.util.List;

public class ViewBuilderVisitor extends BaseViewBuilder {

  /**
   * The group that visits currently add views to. It is null until the first visit creates a root,
   * is swapped during nested layouts and carousels, and after the traversal holds the root
   * returned by getContainer.
   */
  private ViewGroup container = null;
  /**
   * Set through setPagerListener. When non-null, visitImageElement loads images with it instead of
   * the inherited listener.
   */
  private PageImageLoader pagerListener;

  /**
   * The class that responsible to parse content elements and build the Structured Content
   * Views accordingly.
   *
   * @param context        The application context.
   * @param bubbleContext    Represents the bubble state.
   * @param dimensionListener Represents the dimension of the content element.
   */
  public ViewBuilderVisitor(final Context context, BubbleContext bubbleContext,
                            final DimensionListener dimensionListener,final BubbleOptions bubbleOptions) {

    // bubbleOptions may be null, in which case applyPercentWidth reports nothing.
    super(context, bubbleContext, dimensionListener,bubbleOptions);
  }

  /**
   * The first layout visited becomes the root. A nested layout is swapped in as container while
   * its children are visited, then added to the saved outer container, which is put back. After
   * the children, a vertical layout gets separators, and a horizontal one gets weights and
   * separators.
   */
  @Override
  public void visitLayoutElement(final LayoutElement layoutElement) {
    Logger.instance.log(ViewBuilderVisitor.class.getSimpleName(), "Visited LayoutElement element");

    // The style must be non-null, because equals and isEmpty are called on it throughout this
    // method.
    final String style = layoutElement.getStyle();
    int layoutId = layoutElement.isVertical() ? R.layout.lp_structured_content_bubble_layout_vertical : R.layout.lp_structured_content_bubble_layout_horizontal;
    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    ViewGroup savedContainer = null;
    // Inflating against a throwaway LinearLayout without attaching gives the root
    // LinearLayout.LayoutParams. The later casts in applyNestedMargins and the weight loop depend
    // on this.
    final LinearLayout inflatedContainer = (LinearLayout) layoutInflater.inflate(layoutId, new LinearLayout(context), false);

    if (container == null) {
      // outside container is the structured content bubble border
      // the top-level layout is limited to the single element percent width
      if (layoutElement.isVertical() && style.equals("dropShadow")) {
        inflatedContainer.setBackground(context.getResources().getDrawable(R.drawable.shadow));
      }
      else if(!style.equals("borderLess")){
        inflatedContainer.setBackground(context.getResources().getDrawable(R.drawable.vertical_border_line));
      }
      container = inflatedContainer;
      applyPercentWidth(R.dimen.single_element_percent_width);
    } else {
      // inside container is the structured content bubble inner content
      // (nested layout)
      savedContainer = container;
      container = inflatedContainer;
      applyNestedMargins(layoutElement, container);

      // apply style border for nested elements in order to give them some graphic distinction from layout element
      if(style.equals("dropShadow")){
        container.setBackground(context.getResources().getDrawable(R.drawable.shadow));
      }
      else if(style.equals("border")) {
        container.setBackground(context.getResources().getDrawable(R.drawable.vertical_border_line));
      }
    }

    // visit children
    final List<ContentElement> children = layoutElement.getChildren();
    for (int i = 0; i < children.size(); i++) {
      final ContentElement element = children.get(i);
      // The flags must be set before accept, because the leaf visits read left, top, right and
      // bottom to choose margins and corner radii.
      if (style.equals("borderLess") || style.equals("dropShadow") || !layoutElement.hasSeparators()) {
        // elegant styles and layouts without separators don't get plain borders around children elements
        element.setCorners(false, false, false, false);
      } else {
        applyElementBorders(layoutElement, element, i, children.size());
      }
      // The child's visit adds its view to container, which at this point is the group inflated
      // above.
      element.accept(this);
    }

    // insert separator line in case of vertical or horizontal layout
    if (layoutElement.isVertical()) {
      // getChildCount grows as separators are inserted. insertSeparator returns the separator's
      // index when it adds one, so the i++ skips over it. For example, with children [image, text]
      // a separator goes in at 1, i becomes 1, then 2, and the text is checked with no next view.
      for (int i = 0; i < container.getChildCount(); i++) {
        // default style or border style layouts - have separators between elements
        if(!style.equals("borderLess")) {
          i = insertSeparator(layoutInflater, i, false);
        } // else Elegant style layouts - don't have separators
      }
    } else {
      int layoutWeightIndex = 0;
      for (int i = 0; i < container.getChildCount(); i++) {
        View child = container.getChildAt(i);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        // Weights are taken in child order. Each entry w becomes (100 - w) / 100, so weights [30,
        // 70] give 0.7 and 0.3. Children past the end of the list get weight 1. Separators are
        // skipped by the index jump, so layoutWeightIndex counts only element views.
        if (layoutElement.getWeights().size() > 0 && layoutWeightIndex < layoutElement.getWeights().size()) {
          // weight is 100 - [width in percent]
          params.weight = ((float) (100 - layoutElement.getWeights().get(layoutWeightIndex))) / 100;
        } else {
          params.weight = 1;
        }
        child.setLayoutParams(params);

        // With an empty style, separators follow hasSeparators. Any non-empty style other than
        // borderLess, such as dropShadow, is considered for separators even when hasSeparators is
        // false.
        if ((style.isEmpty() && layoutElement.hasSeparators()) || (!style.isEmpty() && !style.equals("borderLess"))) {
          i = insertSeparator(layoutInflater, i, true);
        }
        layoutWeightIndex++;
      }
    }

    // Restoring the outer container is what attaches a nested layout. A root layout has no saved
    // container and stays as container.
    if (savedContainer != null) {
      savedContainer.addView(container);
      container = savedContainer;
    }
    // The text accumulated in the inherited descriptionBuilder is applied after the restore, so
    // for a nested layout it lands on the outer container. It also replaces any label
    // setAccessibilityLabel stored there.
    container.setContentDescription(descriptionBuilder.toString());
  }

  /**
   * Chooses the four border flags from the child's position. A single child gets all four set. The
   * first, last and middle children get position patterns that differ between vertical and
   * horizontal layouts, and a horizontal middle child gets none.
   */
  private void applyElementBorders(LayoutElement parent, ContentElement child, int index, int totalChildren) {
    // apply elements borders
    boolean isVertical = parent.isVertical();
    if (totalChildren == 1) {
      child.setCorners(true, true, true, true);
    } else {
      if (index == 0) {
        if (isVertical) {
          child.setCorners(false, true, true, true);
        } else {
          child.setCorners(false, true, false, false);
        }
      } else if (index == parent.getChildren().size() - 1) {
        if (isVertical) {
          child.setCorners(true, true, false, true);
        } else {
          child.setCorners(false, false, false, true);
        }
      } else {
        if (isVertical) {
          child.setCorners(false, true, false, true);
        } else {
          child.setCorners(false, false, false, false);
        }
      }
    }
  }

  /**
   * Builds a text view whose background rounds corners according to the element's flags, whose
   * margins expose the border width on flagged sides, and whose padding depends on the previous
   * sibling.
   */
  @Override
  public void visitTextElement(final TextElement textElement) {

    ensureContainer();

    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    // Passing container as parent without attaching yields LinearLayout.LayoutParams, which are
    // cast below.
    final View inflatedTextView = layoutInflater.inflate(R.layout.lp_structured_content_bubble_element_text_view, container, false);

    final TextView textElementView = (TextView) inflatedTextView;
    textElementView.setText(textElement.getText());

    float borderWidth = container.getResources().getDimension(R.dimen.structured_content_border_width);

    float bottomLeftRadius = 0, topLeftRadius = 0, topRightRadius = 0, bottomRightRadius = 0;

      // A corner is rounded when its two adjacent side flags are equal, whether both are set or
      // both clear. For example, left true and top true rounds the top-left corner, while left
      // false and top true leaves it square.
      if (textElement.bottom == textElement.left) {
        bottomLeftRadius = context.getResources().getDimension(R.dimen.structured_content_bottom_left_radius);
      }
      if (textElement.left == textElement.top) {
        topLeftRadius = context.getResources().getDimension(R.dimen.structured_content_top_left_radius);
      }
      if (textElement.top == textElement.right) {
        topRightRadius = context.getResources().getDimension(R.dimen.structured_content_top_right_radius);
      }
      if (textElement.right == textElement.bottom) {
        bottomRightRadius = context.getResources().getDimension(R.dimen.structured_content_bottom_right_radius);
      }

    final GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.mutate();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setColor(context.getResources().getColor(R.color.structured_content_background_color));
    gradientDrawable.setStroke(0, 0);
    // GradientDrawable takes eight values, an x and y radius for each corner, clockwise from
    // top-left. So each radius is repeated once.
    gradientDrawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius,
        topRightRadius, topRightRadius,
        bottomRightRadius, bottomRightRadius,
        bottomLeftRadius, bottomLeftRadius});

    textElementView.setBackground(gradientDrawable);
    applyTextStyle(textElementView, textElement.getStyle());

    final LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) textElementView.getLayoutParams();
    // A side whose flag is set gets a margin equal to the border width, cast to whole pixels.
    // Elsewhere the margin is zero, and the parent's background shows through the margin gap.
    int leftMargin = textElement.left ? ((int) borderWidth) : 0;
    int topMargin = textElement.top ? ((int) borderWidth) : 0;
    int rightMargin = textElement.right ? ((int) borderWidth) : 0;
    int bottomMargin = textElement.bottom ? ((int) borderWidth) : 0;
    linearLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
    textElementView.setLayoutParams(linearLayoutParams);

    // For elements whose parent is a LayoutElement, this replaces the flag-based margins just set
    // with 2 pixels on every side.
    applyNestedMargins(textElement, textElementView);
    applyDescription(textElementView, textElement.getDescription());
    // This must run before addView, because applyTopPadding treats the container's current last
    // child as the previous sibling.
    applyTopPadding(textElementView);
    setAccessibilityLabel(textElementView, context.getString(R.string.lp_accessibility_sc_text), "", textElement.getAction());
    container.addView(inflatedTextView);
  }

  /**
   * Builds a button wrapper layout around the button_text view. The wrapper gets flag-based
   * margins and a rounded background, and the inner text view gets an underline, the button
   * drawable or an empty drawable, depending on link, CSS class and the background resource flag.
   */
  @Override
  public void visitButtonElement(final ButtonElement buttonElement) {
      ensureContainer();

    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    final RelativeLayout inflatedButton = (RelativeLayout) layoutInflater.inflate(R.layout.lp_structured_content_bubble_element_button, container, false);

    final TextView buttonView = inflatedButton.findViewById(R.id.button_text);

    float borderWidth = container.getResources().getDimension(R.dimen.structured_content_border_width);

    float bottomLeftRadius = 0, topLeftRadius = 0, topRightRadius = 0, bottomRightRadius = 0;

    // Uses the same rule as for text: a corner is rounded when its two adjacent side flags are
    // equal.
    if (buttonElement.bottom == buttonElement.left) {
      bottomLeftRadius = context.getResources().getDimension(R.dimen.structured_content_bottom_left_radius);
    }
    if (buttonElement.left == buttonElement.top) {
      topLeftRadius = context.getResources().getDimension(R.dimen.structured_content_top_left_radius);
    }
    if (buttonElement.top == buttonElement.right) {
      topRightRadius = context.getResources().getDimension(R.dimen.structured_content_top_right_radius);
    }
    if (buttonElement.right == buttonElement.bottom) {
      bottomRightRadius = context.getResources().getDimension(R.dimen.structured_content_bottom_right_radius);
    }

    final LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) inflatedButton.getLayoutParams();
    int leftMargin = buttonElement.left ? ((int) borderWidth) : 0;
    int topMargin = buttonElement.top ? ((int) borderWidth) : 0;
    int rightMargin = buttonElement.right ? ((int) borderWidth) : 0;
    int bottomMargin = buttonElement.bottom ? ((int) borderWidth) : 0;
    linearLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
    // The margins are set here and may be replaced later by applyNestedMargins for elements nested
    // in a layout.
    inflatedButton.setLayoutParams(linearLayoutParams);

    final GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.mutate();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.structured_content_background_color));
    gradientDrawable.setStroke(0, 0);
    gradientDrawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius,
        topRightRadius, topRightRadius,
        bottomRightRadius, bottomRightRadius,
        bottomLeftRadius, bottomLeftRadius});

    // This drawable must be set before applyBackgroundColor, which casts the wrapper's background
    // to GradientDrawable and recolors it.
    inflatedButton.setBackground(gradientDrawable);
    buttonView.setText(buttonElement.getTitle());

    // bind the gradient drawable the button view
    GradientDrawable buttonDrawable = new GradientDrawable();
    // A link of class "text" is drawn underlined on an empty drawable, with no button background,
    // even when backgrounds are enabled.
    if (buttonElement.hasLink() && buttonElement.getCssClass().equals("text")) {
      buttonView.setPaintFlags(buttonView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      buttonView.setBackground(buttonDrawable);
    } else if (container.getResources().getBoolean(R.bool.structured_content_button_background_enabled) || buttonElement.getCssClass().equals("button")) {
      buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.lp_structured_content_button));
    } else {
      buttonView.setBackground(buttonDrawable);
    }
    final ElementStyle style = buttonElement.getStyle();
    // Elements of class "button" keep the background drawable. Other classes take the style's
    // background color on the outer layout.
    if (!buttonElement.getCssClass().equals("button")) {
      // Whether or not a background color is set, buttons of class "button" keep the color from
      // this method's gradient on the wrapper.
      applyBackgroundColor(inflatedButton, style);
    }
    // The hasLink flag decides whether applyButtonStyle may stroke the inner background.
    applyButtonStyle(buttonView, style, buttonElement.hasLink());

    applyNestedMargins(buttonElement, inflatedButton);
    setupClickListener(buttonElement, inflatedButton);
    setAccessibilityLabel(inflatedButton, "", buttonElement.getDescription(), buttonElement.getAction());
    container.addView(inflatedButton);
  }

  /**
   * Applying style attributes onto button element
   */
  private void applyButtonStyle(final TextView buttonView, final ElementStyle style, final boolean isLink) {
    applyTextStyle(buttonView, style);

    // if background enabled, apply border color
    if (!isLink && container.getResources().getBoolean(R.bool.structured_content_button_background_enabled)) {
      final int buttonBorderWidth = (int) context.getResources().getDimension(R.dimen.lpui_sc_button_border_width);
      final GradientDrawable drawable = (GradientDrawable) buttonView.getBackground();
      // mutate stops the stroke from changing the constant state shared with other instances of
      // the same drawable resource.
      drawable.mutate();

      if (style.getBorderColor() != null) {
        drawable.setStroke(buttonBorderWidth, style.getBorderColor());
      }
    }
  }

  /**
   * Wraps the image in a RoundedCornersLayout. Each corner radius follows a single flag: bottom
   * for bottom-left, left for top-left, top for top-right and right for bottom-right. This differs
   * from the paired-flag rule used for text and buttons.
   */
  @Override
  public void visitImageElement(final ImageElement imageElement) {


    ensureContainer();

    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    final View inflatedImageElement = layoutInflater.inflate(R.layout.lp_structured_content_bubble_element_image, container, false);

    final RoundedCornersLayout roundedCornersLayout = (RoundedCornersLayout) inflatedImageElement;
    final ImageView imageElementView = roundedCornersLayout.findViewById(R.id.image_element);

    float bottomLeftRadius = imageElement.bottom ? context.getResources().getDimension(R.dimen.structured_content_bottom_left_radius) : 0;
    float topLeftRadius = imageElement.left ? context.getResources().getDimension(R.dimen.structured_content_top_left_radius) : 0;
    float topRightRadius = imageElement.top ? context.getResources().getDimension(R.dimen.structured_content_top_right_radius) : 0;
    float bottomRightRadius = imageElement.right ? context.getResources().getDimension(R.dimen.structured_content_bottom_right_radius) : 0;
    float borderWidth = container.getResources().getDimension(R.dimen.structured_content_border_width);
    int borderColor = container.getResources().getColor(R.color.structured_content_border_color);

    roundedCornersLayout.setCornerRadii(bottomLeftRadius, topLeftRadius, topRightRadius, bottomRightRadius);
    roundedCornersLayout.setCorners(imageElement.bottom, imageElement.left, imageElement.top, imageElement.right);
    roundedCornersLayout.setBorderColor(borderColor);
    roundedCornersLayout.setBorderWidth(borderWidth);

    // pagerListener takes priority. If neither loader is set, no image is requested and the view
    // stays empty.
    if (pagerListener != null) {
      pagerListener.loadImage(imageElementView, imageElement.getUrl());
    } else if (listener != null) {
      listener.loadImage(imageElementView, imageElement.getUrl());
    }
    applyNestedMargins(imageElement, inflatedImageElement);
    setupClickListener(imageElement, inflatedImageElement);
    setAccessibilityLabel(imageElementView, context.getString(R.string.lp_accessibility_sc_image), imageElement.getDescription(), imageElement.getAction());
    container.addView(inflatedImageElement);
  }

  /**
   * Builds a map inside a RoundedCornersLayout, with corner radii chosen the same way as for
   * images. If the layout has no map_view_element, nothing is added to the container.
   */
  @Override
  public void visitMapElement(MapElement mapElement)  {
    ensureContainer();

    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    final View inflatedMapView = layoutInflater.inflate(R.layout.lp_structured_content_bubble_element_map, container, false);
    final RoundedCornersLayout roundedCornersLayout = (RoundedCornersLayout) inflatedMapView;
    final MapView mapView = roundedCornersLayout.findViewById(R.id.map_view_element);

    float bottomLeftRadius = mapElement.bottom ? context.getResources().getDimension(R.dimen.structured_content_bottom_left_radius) : 0;
    float topLeftRadius = mapElement.left ? context.getResources().getDimension(R.dimen.structured_content_top_left_radius) : 0;
    float topRightRadius = mapElement.top ? context.getResources().getDimension(R.dimen.structured_content_top_right_radius) : 0;
    float bottomRightRadius = mapElement.right ? context.getResources().getDimension(R.dimen.structured_content_bottom_right_radius) : 0;
    float borderWidth = container.getResources().getDimension(R.dimen.structured_content_border_width);
    int borderColor = container.getResources().getColor(R.color.structured_content_border_color);

    roundedCornersLayout.setCornerRadii(bottomLeftRadius, topLeftRadius, topRightRadius, bottomRightRadius);
    roundedCornersLayout.setCorners(mapElement.bottom, mapElement.left, mapElement.top, mapElement.right);
    roundedCornersLayout.setBorderColor(borderColor);
    roundedCornersLayout.setBorderWidth(borderWidth);

    if(mapView != null) {
      // MapView must receive onCreate before it can create its map. The map is then configured
      // asynchronously in setupMap.
      mapView.onCreate(null);
      mapView.getMapAsync(map -> setupMap(mapElement,mapView,map));
      Logger.instance.log(ViewBuilderVisitor.class.getSimpleName(), "onGlobalLayout: setting PreDraw listener ");
      mapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          ViewGroup.LayoutParams params = mapView.getLayoutParams();
          Logger.instance.log(ViewBuilderVisitor.class.getSimpleName(), "onGlobalLayout: map dimensions: Height= " + mapView.getHeight() + ", Width=" + mapView.getWidth());
          // Runs once before the first draw. It sets the height to two thirds of the measured
          // width, so a width of 900 gives a height of 600, then removes itself so later draws do
          // not resize the map again.
          params.height = (mapView.getWidth() * 2) / 3;
          Logger.instance.log(ViewBuilderVisitor.class.getSimpleName(), "onGlobalLayout: map dimensions (after change): Height= " + mapView.getHeight() + ", Width=" + mapView.getWidth());
          mapView.setLayoutParams(params);
          mapView.getViewTreeObserver().removeOnPreDrawListener(this);
          return true;
        }
      });
      setAccessibilityLabel(mapView, context.getString(R.string.lp_accessibility_sc_map), mapElement.getDescription(), mapElement.getAction());
      container.addView(inflatedMapView);
    }
  }

  /**
   * Places a titled marker at the element's coordinates and zooms to the level from the integer
   * resource. Taps on the map view or the marker trigger the element's actions only when
   * getActions is non-null.
   */
  private void setupMap(MapElement mapElement,MapView mapView,GoogleMap map){
      MapsInitializer.initialize(context.getApplicationContext());
      map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      map.getUiSettings().setMapToolbarEnabled(false);
      LatLng latLng = new LatLng(mapElement.getLatitude(), mapElement.getLongitude());
      map.addMarker(new MarkerOptions().position(latLng)).setTitle(mapView.getResources().getString(R.string.lp_accessibility_sc_destination));
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, container.getResources().getInteger(R.integer.structured_content_map_zoom)));
      final List locationsList = mapElement.getActions();
      if (locationsList != null) {
        mapView.setOnClickListener(v -> onMapClick(locationsList,mapElement,v));
        map.setOnMarkerClickListener(marker -> onMarkerClick(locationsList,mapElement,marker));
      }
    map.setContentDescription(mapElement.getAction());
  }
  private void onMapClick(final List locationsList,final MapElement mapElement,final View view){
    activateActions(locationsList, mapElement);
  }
  /**
   * Returning false leaves the Maps default marker behavior, centring the camera and showing the
   * info window, in place after the actions run.
   */
  private boolean onMarkerClick(final List locationsList,final MapElement mapElement,final Marker marker) {
    activateActions(locationsList,mapElement);
    return false;
  }

  /**
   * Creates a paged view whose pages come from the adapter built from the carousel items, not from
   * visits by this visitor. The pager becomes the root when there is none; otherwise it is
   * appended to the current container.
   */
  @Override
  public void visitCarouselElement(CarouselElement carouselElement) {

    int margin = carouselElement.getMargin();
    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    final CustomViewPager inflatedViewPager = (CustomViewPager) layoutInflater.inflate(R.layout.lp_structured_content_bubble_carousel, new LinearLayout(context), false);
    inflatedViewPager.setClipToPadding(false);
    // The margin is given in dp and converted to pixels for the space between pages. Turning off
    // clipToPadding lets neighbouring pages draw into the padding.
    inflatedViewPager.setPageMargin(dpToPx(inflatedViewPager.getContext(), margin));

    // setting accessibility attributes
    final int elementCount = (carouselElement.getItems() != null ? carouselElement.getItems().size() : 0);
    inflatedViewPager.setAccessibilityDelegate(new PagerAccessibilityDelegate(elementCount));
    inflatedViewPager.addOnPageChangeListener(new PageChangeListener(listener));
    inflatedViewPager.setActivated(true);

    ViewGroup savedContainer = null;
    if (container == null) {
      container = inflatedViewPager;
      applyPercentWidth(R.dimen.carousel_element_percent_width);
    } else {
      savedContainer = container;
      container = inflatedViewPager;
    }

    final StructuredContentPagerAdapter viewPagerAdapter = new StructuredContentPagerAdapter(context, carouselElement.getItems(), listener, actionListener);
    inflatedViewPager.setAdapter(viewPagerAdapter);

    if (savedContainer != null) {
      savedContainer.addView(container);
      container = savedContainer;
    }
  }

  /**
   * The control becomes the root only when no container exists yet. The listener is told the quick
   * replies are loaded whenever one is set.
   */
  @Override
  public void visitQuickRepliesElement(QuickRepliesElement quickRepliesElement)  {
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    QuickRepliesControl control = (QuickRepliesControl) layoutInflater.inflate(R.layout.lp_structured_content_bubble_element_quick_replies, new LinearLayout(context), false);
    control.setQuickReplies(quickRepliesElement, 0, actionListener, clickListener);

    if (container == null) {
      container = control;
      applyPercentWidth(R.dimen.carousel_element_percent_width);
    }
    if (listener != null)
    {
      listener.onQuickRepliesLoaded();
    }

  }


  /**
   * The label is built from this view, element name, action and description, but it is stored on
   * container rather than on the view. Each call overwrites the previous label.
   */
  private void setAccessibilityLabel(View view, String elementName, String description, String action) {
    String accessibilityLabel = buildContentDescription(view, elementName, action, description);
    container.setContentDescription(accessibilityLabel);
  }

  /**
   * A null or empty description keeps whatever content description the text view already has.
   */
  private void applyDescription(final TextView textView, final String description) {
    if (description != null && !description.isEmpty()) {
      textView.setContentDescription(description);
    }
  }

  /**
   * For example, an inherited top padding of 8 becomes 24. When the container is empty,
   * getChildAt(-1) returns null, so padding is left unchanged.
   */
  private void applyTopPadding(final TextView textView) {
    // check if previous sibling is either button / image / map view, each inflated in its wrapper layout
    final View lastChild = container.getChildAt(container.getChildCount() - 1);
    if (lastChild != null && (lastChild.getId() == R.id.button_element || lastChild instanceof RoundedCornersLayout)) {
      textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop() * 3, textView.getPaddingRight(), textView.getPaddingBottom());
    }
  }

  /**
   * Apply margins to nested elements element
   */
  private void applyNestedMargins(ContentElement contentElement, View view) {
    // Margins are a raw 2 pixels, not dp. The view's layout params must be
    // LinearLayout.LayoutParams for the cast to succeed.
    if (contentElement.getParent() != null && contentElement.getParent() instanceof LayoutElement) {
      LayoutElement parent = (LayoutElement) contentElement.getParent();
      if (parent != null) {
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        linearLayoutParams.setMargins(2, 2, 2, 2);
        view.setLayoutParams(linearLayoutParams);
      }
    }
  }

  // helper method that inserts a separator view
  private int insertSeparator(LayoutInflater layoutInflater, int index, boolean isHorizontal) {
    final int layoutId;
    layoutId = isHorizontal ? R.layout.lp_structured_content_bubble_vertical_separator : R.layout.lp_structured_content_bubble_horizontal_separator;

    final View currView = container.getChildAt(index);
    final View nextView = container.getChildAt(index + 1);

    // A separator is always added before a next view that is the button wrapper, a Button,
    // MapView, ImageView or LinearLayout. No separator is added when there is no next view, or
    // when the next view is not in that list and is not a TextView.
    if ((nextView == null || nextView.getId() != R.id.button_element) && !(nextView instanceof Button) && !(nextView instanceof MapView) && !(nextView instanceof ImageView) && !(nextView instanceof LinearLayout)) {
      // a following text view gets a separator only in horizontal layouts or after a non-text view
      final boolean nextIsText = nextView instanceof TextView;
      // For a text view next: vertical [text, text] gets no separator, horizontal [text, text]
      // gets one, and a non-text view followed by text gets one in either orientation.
      if ((!nextIsText || !isHorizontal) && (currView instanceof TextView || !nextIsText)) {
        return index;
      }
    }

    final View inflatedSeparatorView = layoutInflater.inflate(layoutId, container, false);
    inflatedSeparatorView.setBackgroundColor(inflatedSeparatorView.getResources().getColor(R.color.structured_content_border_color));
    container.addView(inflatedSeparatorView, index + 1);
    index++;

    return index;
  }

  /**
   * The view's background must already be a GradientDrawable. It is mutated before recoloring, and
   * a null background color leaves the existing color in place.
   */
  private void applyBackgroundColor(RelativeLayout view, ElementStyle style) {
    GradientDrawable drawable = (GradientDrawable) view.getBackground();
    drawable.mutate();
    if (style.getBackgroundColor() != null) {
      drawable.setColor(style.getBackgroundColor());
    }
  }

  /**
   * When a carousel page gains accessibility focus, scrolls the pager so the focused child is
   * brought into view. On that first focus it also raises the offscreen page limit to the page
   * count.
   */
  private class PagerAccessibilityDelegate extends View.AccessibilityDelegate {

    private final int pageCount;
    private boolean limitApplied;
    private final int screenWidth;

    PagerAccessibilityDelegate(int pageCount) {
      super();
      this.pageCount = pageCount;
      limitApplied = false;
      screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
      if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
        if (host instanceof CustomViewPager) {
          final CustomViewPager pager = (CustomViewPager) host;
          final int pagerWidth = pager.getWidth();
          final int left = child.getLeft();
          // The first page (left 0) scrolls to 0. For others, the gap between screen and pager
          // width is subtracted. For example, with a screen of 1080, a pager of 900 and a child
          // left of 1800, the pager scrolls to 1620.
          final int offset = left > 0 ? (screenWidth - pagerWidth) : 0;
          pager.scrollTo(left - offset, 0);
          // limitApplied makes the limit be set only once per delegate, on the first focus event.
          if (!limitApplied) {
            pager.setOffscreenPageLimit(pageCount);
            limitApplied = true;
          }
        }
      }
      // The event is always passed on to the default handling, so focus announcements still
      // happen.
      return super.onRequestSendAccessibilityEvent(host, child, event);
    }
  }

  /**
   * Must be called before images are visited to have any effect.
   */
  public void setPagerListener(PageImageLoader pagerListener) {
    this.pagerListener = pagerListener;
  }

  /**
   * @return The accumulated SC View.
   */
  public ViewGroup getContainer() {
    // Null if no visit has created a root yet.
    return container;
  }

  /**
   * Makes sure container is not null.
   * Used when there's only one element in the message (no layout involved),
   * so a vertical container is created for it.
   */
  private void ensureContainer() {
    if (container == null) {
      // no container yet, so this is a single element message
      // make a container
      LinearLayout linearLayout = new LinearLayout(context);
      linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      linearLayout.setBackground(context.getResources().getDrawable(R.drawable.vertical_border_line));
      container = linearLayout;
      applyPercentWidth(R.dimen.single_element_percent_width);
    }
  }

  private void applyPercentWidth(final int id) {
    // Without bubbleOptions nothing is reported. The resource is read through TypedValue, and
    // getFloat expects it to be stored as a float value.
    if (bubbleOptions != null) {
      TypedValue outValue = new TypedValue();
      context.getResources().getValue(id, outValue, true);
      float percentWidth = outValue.getFloat();
      bubbleOptions.onChangeContainerSize(percentWidth);
    }
  }
}
