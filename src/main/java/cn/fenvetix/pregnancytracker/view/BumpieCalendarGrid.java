/*
 * Lays out one square tile per pregnancy week in a grid with a fixed column count, plus a
 * full-width ad frame placed among the tiles. initialize builds a map from week to tile container,
 * ordered by the sort order, and adds the containers as children in that order. setLastShownWeek
 * hides tiles past a given week and re-inserts the ad frame. onMeasure and onLayout then place the
 * visible children in rows, and updateTileBorders sets each tile's background insets. A container
 * holds the week label first; once an image is set, the image sits at index 0 and the label at
 * index 1, and visibility switches between them.
 */
package cn.fenvetix.pregnancytracker.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.fragment.BumpiePageFragment;
import cn.fenvetix.pregnancytracker.util.Bumpie;
import cn.fenvetix.pregnancytracker.util.DeviceUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class BumpieCalendarGrid extends FrameLayout {

  private Context mCtxt;
  private AttributeSet mAttrs;
  private TileClickListener mTileClick;
  /**
   * Column count, read from styleable index 0 in setup; onMeasure and onLayout divide by it, so a
   * value of zero throws ArithmeticException.
   */
  private int mCols = 3;
  private SortOrder mSortOrder = SortOrder.ASCENDING;

  /**
   * Inclusive week range of the tiles, replaced by initialize.
   */
  private int mStartWeek = 4;
  private int mEndWeek = 42;
  /**
   * Highest week whose tile is visible; -1 marks "not set yet", so the first setLastShownWeek call
   * with any other value goes ahead.
   */
  private int mLastShownWeek = -1;

  /**
   * Stays null until initialize runs, so every method that reads it requires initialize to be
   * called first.
   */
  private NavigableMap<Integer, ViewGroup> mTileViewMap;

  // The index into child views the CCM view should be stored at.
  // This value is updated when the mLastShownWeek field changes.
  private int mCcmAdIdx = 1000;

  // Grid Borders
  private int GRID_BORDER_NONE = 0;
  /**
   * Bit flags combined with OR, e.g. TOP | RIGHT = 2 | 4 = 6; each is tested on its own by the
   * borderIs methods.
   */
  private int GRID_BORDER_LEFT = 1;
  private int GRID_BORDER_TOP = 2;
  private int GRID_BORDER_RIGHT = 4;
  private int GRID_BORDER_BOTTOM = 8;
  private int GRID_BORDER_ALL = GRID_BORDER_LEFT | GRID_BORDER_TOP | GRID_BORDER_RIGHT | GRID_BORDER_BOTTOM;

  /**
   * Inset in pixels, since LayerDrawable.setLayerInset takes pixel values.
   */
  private final int TILE_BORDER_WIDTH = 2;

  public BumpieCalendarGrid(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context, attrs);
  }

  public BumpieCalendarGrid(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context, attrs);
  }

  private void setup(Context context, AttributeSet attrs) {
    mCtxt = context;
    mAttrs = attrs;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BumpieCalendarGrid);
    mCols = typedArray.getInt(0, 3);
    // An unknown attribute value makes getByValue return null, and a null order falls into the
    // reversed branch of getEmptyTileViewMap.
    mSortOrder = SortOrder.getByValue(typedArray.getInt(1, 1));
    typedArray.recycle();
  }

  public void initialize(int startWeek, int endWeek, int lastWeek) {
    // The order matters: setLastShownWeek walks mTileViewMap, which only exists after the
    // two-argument initialize.
    initialize(startWeek, endWeek);
    setLastShownWeek(lastWeek);
  }

  public void initialize(int startWeek, int endWeek) {
    mStartWeek = startWeek;
    mEndWeek = endWeek;
    mTileViewMap = getEmptyTileViewMap(startWeek, endWeek);
    // Children are added in the map's iteration order, so child order follows the sort order.
    addTiles(mTileViewMap.values());
  }

  public enum SortOrder {

    ASCENDING(1), DESCENDING(2);

    private int mValue;

    /**
     * Reverse lookup from the attribute value to the constant, filled once by the static block.
     */
    private static final Map<Integer, SortOrder> myMap = new HashMap<Integer, SortOrder>();

    static {
      for (SortOrder s : SortOrder.values()) {
        myMap.put(s.mValue, s);
      }
    }

    private SortOrder(int value) {
      this.mValue = value;
    }

    /**
     * Returns null for any value other than 1 or 2.
     */
    public static SortOrder getByValue(int value) {
      return myMap.get(value);
    }
  }

  public interface TileClickListener {
    /**
     * Receives the week number stored in the tile's tag, not a child index.
     */
    void onGalleryTileClick(int absPos);
  }

  public void setTileClickListener(TileClickListener tileClick) {
    this.mTileClick = tileClick;
  }

  private View.OnClickListener mTileAddPhotoClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The week tag is set on every container in createTileContainer.
      Integer week = (Integer) v.getTag(R.id.bumpie_week_tile_week);
      tileClicked(week);
    }
  };

  /**
   * Does nothing when no listener has been set.
   */
  private void tileClicked(Integer pos) {
    if (mTileClick != null) {
      mTileClick.onGalleryTileClick(pos);
    }
  }

  /**
   * The map is keyed by week in the sort order, so values() and the grid's children run from the
   * lowest week up when ascending and from the highest week down when descending.
   */
  private NavigableMap<Integer, ViewGroup> getEmptyTileViewMap(int start, int end) {
    NavigableMap<Integer, ViewGroup> map;
    if (mSortOrder == SortOrder.ASCENDING) {
      map = new TreeMap<Integer, ViewGroup>();
    } else {
      map = new TreeMap<Integer, ViewGroup>(Collections.reverseOrder());
    }
    // Both ends are inclusive, e.g. 4..42 gives 39 tiles; start greater than end gives an empty
    // map and no tiles.
    for (int i = start; i <= end; i++) {
      ViewGroup tileContainer = createTileContainer(i);
      tileContainer.addView(createWeekTile(i));
      map.put(i, tileContainer);
    }
    return map;
  }

  private ViewGroup createTileContainer(int week) {
    LayoutParams frLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The inner FrameLayout is built with the grid's own attribute set.
    ViewGroup tileContainer = new FrameLayout(mCtxt, mAttrs);

    // setLastShownWeek and the click listener both read this tag to find the tile's week.
    tileContainer.setTag(R.id.bumpie_week_tile_week, week);
    tileContainer.setOnClickListener(mTileAddPhotoClicked);
    tileContainer.setLayoutParams(frLp);
    tileContainer.setBackgroundColor(getResources().getColor(R.color.bumpie_tile_bg_color));

    return tileContainer;
  }

  /**
   * When a photo is removed from a tile, just retheme the existing tile back
   * to the default background with the week label.
   */
  private void removeTileWithAnim(final ViewGroup tileContainer) {
    removeTileWithAnim(tileContainer, null);
  }

  /**
   * Runs at once with no animation: label (child 1) ends up visible and image (child 0) invisible,
   * then the runnable runs synchronously. Requires the container to hold both children, or
   * getChildAt(1) returns null.
   */
  private void removeTileWithAnim(final ViewGroup tileContainer, final Runnable onAnimEnd) {
    // Disable clipping on the grid and the tile.
    setClipChildren(false);
    tileContainer.setClipChildren(false);
    tileContainer.getChildAt(1).setVisibility(View.INVISIBLE);
    tileContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    // Show the week label tile and hide the image tile
    tileContainer.getChildAt(1).setVisibility(View.VISIBLE);
    tileContainer.getChildAt(0).setVisibility(View.INVISIBLE);

    if (onAnimEnd != null) {
      onAnimEnd.run();
    }
  }

  private void revealTileWithAnim(final ViewGroup tileContainer) {
    revealTileWithAnim(tileContainer, null);
  }

  /**
   * Reveals a bumpie from the back of a tile.
   *
   * @param tileContainer The SQUARE FrameLayout around the tile.
   * @param onAnimEnd     A runnable with work to do once the tile is revealed.
   */
  private void revealTileWithAnim(final ViewGroup tileContainer, final Runnable onAnimEnd) {
    // Disable clipping on the grid and the tile.
    setClipChildren(false);
    tileContainer.setClipChildren(false);
    tileContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    tileContainer.getChildAt(0).setVisibility(View.VISIBLE);
    tileContainer.getChildAt(1).setVisibility(View.INVISIBLE);
    if (onAnimEnd != null) {
      onAnimEnd.run();
    }
  }

  private View createWeekTile(int pos) {
    // Inflated without a parent; the container supplies the layout params when the tile is added.
    TextView v = (TextView) getLayoutInflater().inflate(R.layout.bumpie_week_tile, null);
    v.setText(String.valueOf(pos));
    return v;
  }

  private View createImageTile(int pos, Bitmap bitmap) {
    // The image tile carries its own week label, so the week stays readable while the separate
    // label tile is hidden.
    ViewGroup bumpieContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.bumpie_image_tile, null);
    ImageView bumpieImageView = (ImageView) bumpieContainer.findViewById(R.id.bumpie_image);
    bumpieImageView.setImageBitmap(bitmap);

    TextView bumpieWeekView = (TextView) bumpieContainer.findViewById(R.id.bumpie_camerapromo_week_label);
    bumpieWeekView.setText(String.valueOf(pos));
    return bumpieContainer;
  }

  /**
   * Adds only when the container holds just the label, so a second image for the same week is
   * ignored. Index 0 puts the image under the label, because FrameLayout draws later children on
   * top.
   */
  private void replaceWeekView(int position, View view) {
    ViewGroup tileContainer = mTileViewMap.get(position);
    if (tileContainer != null && tileContainer.getChildCount() == 1) {
      tileContainer.addView(view, 0);
    }
  }

  public void setWeekImage(int position, Bitmap bitmap) {
    View imageTile = createImageTile(position, bitmap);
    replaceWeekView(position, imageTile);
  }

  /**
   * The week must lie in the initialized range, or the map lookup returns null and setVisibility
   * throws. Passing false defers layout, because visibility and borders are updated just below.
   */
  public void showNewBumpie(Bumpie bumpie) {
    if (bumpie.getWeek() > mLastShownWeek) {
      // Push unlock to newly-unlocked position, but do not do layout
      setLastShownWeek(bumpie.getWeek(), false);
    }
    // Now stick the correct bitmap on and show the tile
    setWeekImage(bumpie.getWeek(), bumpie.getThumbPhoto());
    final ViewGroup tileContainer = mTileViewMap.get(bumpie.getWeek());
    tileContainer.setVisibility(View.VISIBLE);
    updateTileBorders();
    // The callback runs before revealTileWithAnim returns, so borders are computed twice in a row.
    revealTileWithAnim(tileContainer, new Runnable() {
      @Override public void run() {
        updateTileBorders();
      }
    });
  }

  /**
   * Unlike showNewBumpie, this does not change the container's visibility, the last shown week or
   * the borders.
   */
  public void setBumpie(Bumpie bumpie) {
    setWeekImage(bumpie.getWeek(), bumpie.getThumbPhoto());
    revealTile(bumpie.getWeek());
  }

  private void revealTile(int week) {
    ViewGroup tileContainer = mTileViewMap.get(week);
    if (tileContainer != null && tileContainer.getChildCount() == 2) {
      tileContainer.getChildAt(0).setVisibility(View.VISIBLE);
      tileContainer.getChildAt(1).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Acts only when the tile holds an image. With isCurrentWeek, the last shown week drops by one
   * from the value captured before the removal; e.g. 20 becomes 19 and week 20's tile goes GONE.
   */
  public void removeBumpie(final Bumpie bumpie, final boolean isCurrentWeek) {
    final ViewGroup tileContainer = mTileViewMap.get(bumpie.getWeek());
    if (tileContainer.getChildCount() == 2) {
      int lastShownWeek = mLastShownWeek;
      Runnable lastWeekRunnable;
      if (isCurrentWeek) {
        lastWeekRunnable = new Runnable() {
          @Override public void run() {
            setLastShownWeek(lastShownWeek - 1);
            // Removing child 0 drops the image, leaving the label as the only child, so
            // replaceWeekView can add a new image later.
            tileContainer.removeViewAt(0);
            updateTileBorders();
          }
        };

      } else {
        lastWeekRunnable = new Runnable() {
          @Override public void run() {
            tileContainer.removeViewAt(0);
            updateTileBorders();
          }
        };
      }
      // The runnable runs inside this call, so the image is gone before the broadcast below.
      removeTileWithAnim(tileContainer, lastWeekRunnable);
      // sendBroadcastSync runs the matching receivers before this method returns.
      LocalBroadcastManager.getInstance(mCtxt).sendBroadcastSync(
          new Intent(BumpiePageFragment.UPDATE_GALLERY));
    }
  }

  /**
   * Mirror of revealTile: image hidden, label shown, and only when both children are present.
   */
  private void hideTile(int week) {
    ViewGroup tileContainer = mTileViewMap.get(week);
    if (tileContainer != null && tileContainer.getChildCount() == 2) {
      tileContainer.getChildAt(0).setVisibility(View.INVISIBLE);
      tileContainer.getChildAt(1).setVisibility(View.VISIBLE);
    }
  }

  private void addTiles(Collection<? extends ViewGroup> tiles) {
    Iterator<? extends ViewGroup> tileIterator = tiles.iterator();
    for (int i = 1; i <= tiles.size(); ++i) {
      ViewGroup v = tileIterator.next();
      addView(v);
    }
  }

  private LayoutInflater getLayoutInflater() {
    return (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Example: width 1000 and 3 columns give base width 333, remainder 1 and cell height 334. In the
   * first row, the first tile gets 333 and sets the counter to 1, the second gets 334, and the
   * third gets 333 again. A row wraps once the running x reaches the total width.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

    // Adjust for if the grid width does not divide evenly. I.e. some
    // cells are ceil-ed (height wise) and some are floor-ed
    int totalWidth = (r - l);
    int totalLayoutWidthExtra = totalWidth % mCols;
    int baseCellWidth = totalWidth / mCols;
    int baseCellHeight = baseCellWidth;
    if (totalLayoutWidthExtra > 0) {
      // Divide the remaining pixels amongst the longer cells.
      baseCellHeight += 1;
    }

    // Counter for the extra amount we get by ceil-ing the width of some cells.
    int currLayoutWidthExtra = 0;
    int currLayoutWidth = l;
    int currLayoutHeight = 0;

    int visChildCount = 0;
    for (int i = 0; i < getChildCount(); i++) {
      ViewGroup tile = (ViewGroup) getChildAt(i);
      // Skip invisible tiles
      if (View.GONE == tile.getVisibility()) {
        continue;
      }

      ViewGroup.LayoutParams lp = tile.getLayoutParams();
      // The CCM ad view is the only child with its width set to MATCH_PARENT.
      if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        int extraHeight = 0;
        if (visChildCount % mCols != 0) {
          extraHeight = baseCellHeight;
        }
        tile.layout(l, currLayoutHeight + extraHeight, r, currLayoutHeight + extraHeight + tile.getMeasuredHeight());
        currLayoutWidthExtra = totalLayoutWidthExtra;
        currLayoutHeight += extraHeight + tile.getMeasuredHeight();
        currLayoutWidth = l;
      } else {
        int cellWidth = baseCellWidth;
        if (currLayoutWidthExtra == 0) {
          currLayoutWidthExtra = totalLayoutWidthExtra;
        } else {
          // Hand out one of the leftover pixels to this cell.
          cellWidth += 1;
          currLayoutWidthExtra -= 1;
        }
        int childWidth = cellWidth;
        tile.layout(currLayoutWidth, currLayoutHeight, currLayoutWidth + childWidth, currLayoutHeight + baseCellHeight);
        currLayoutWidth += childWidth;
        if (currLayoutWidth >= totalWidth) {
          currLayoutWidth = l;
          currLayoutHeight += baseCellHeight;
        }
        visChildCount += 1;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
    int baseCellWidth = totalWidth / mCols;
    int totalLayoutWidthExtra = totalWidth % mCols;
    // One pixel is added to the height when the width does not divide evenly, matching
    // baseCellHeight in onLayout.
    int cellHeight = (totalWidth / mCols) + ((totalLayoutWidthExtra > 0) ? 1 : 0);
    int totalHeight = 0;

    int visibleChild = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      ViewGroup.LayoutParams lp = child.getLayoutParams();
      // Skip invisible tiles
      if (View.GONE == child.getVisibility()) {
        continue;
      }

      // The ad frame gets the full width and an unspecified height, and its measured height is
      // added to the total.
      if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        child.measure(
            MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.UNSPECIFIED)
        );
        totalHeight += child.getMeasuredHeight();
      } else {
        child.measure(
            MeasureSpec.makeMeasureSpec(baseCellWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
        );
        // Each tile that starts a new row adds a row's height.
        if (visibleChild % mCols == 0) {
          totalHeight += cellHeight;
        }
        visibleChild++;
      }
    }
    // The width is taken from the spec size whatever its mode; the height is the sum of rows and
    // the ad.
    setMeasuredDimension(totalWidth, totalHeight);
  }

  private int getLastShownWeek() {
    // Returns the end of the week range, not mLastShownWeek; getCellCount uses it.
    return mEndWeek;
  }

  public void setLastShownWeek(int lastShownIndex) {
    setLastShownWeek(lastShownIndex, true);
  }

  public void setLastShownWeek(int lastShownIndex, boolean doLayout) {
    // An unchanged value returns early, so the ad frame is not moved either.
    if (lastShownIndex == mLastShownWeek) {
      return;
    }

    mLastShownWeek = lastShownIndex;
    boolean needsLayout = false;
    for (ViewGroup tileContainer : mTileViewMap.values()) {
      int week = (Integer) tileContainer.getTag(R.id.bumpie_week_tile_week);
      // Weeks above the limit are set to GONE so that measure, layout and borders skip them;
      // needsLayout records whether any visibility actually changed.
      if (week > mLastShownWeek) {
        if (tileContainer.getVisibility() != GONE) {
          tileContainer.setVisibility(GONE);
          needsLayout = true;
        }
      } else {
        if (tileContainer.getVisibility() != VISIBLE) {
          tileContainer.setVisibility(VISIBLE);
          needsLayout = true;
        }
      }
    }

    // Number of visible tiles shown before the ad
    final int MAX_TILES_TO_SHOW_BEFORE_AD = 9;

    // The existing frame is detached and reused, so an ad already placed in it survives the move.
    View v = removeCcmView();
    if (v == null) {
      v = createCcmView();
    }
    // Counts weeks from 4 through lastShownIndex, e.g. 15 gives 12.
    int childrenToShow = (lastShownIndex - 4) + 1;

    if (childrenToShow <= MAX_TILES_TO_SHOW_BEFORE_AD) {
      addView(v, getChildCount());
      mCcmAdIdx = getChildCount() - 1;
    } else {
      // With more than nine tiles, the ad goes after the ninth visible child. Its index is kept so
      // updateTileBorders can find it.
      mCcmAdIdx = addViewAtVisibleIndex(v, MAX_TILES_TO_SHOW_BEFORE_AD);
    }

    if (doLayout && needsLayout) {
      requestLayout();
    }
  }

  /**
   * Walks the children counting VISIBLE ones and inserts v before the child at which the count
   * reaches index, so GONE children before it shift the slot. If the count never reaches index, v
   * is not added and the returned value equals the child count.
   */
  private int addViewAtVisibleIndex(View v, final int index) {
    int visCount = 0;
    int i;
    for (i = 0; i < getChildCount(); i++) {
      if (visCount == index) {
        // Found where to add...
        addView(v, i);
        break;
      } else {
        // Haven't reached target, so just increment
        if (getChildAt(i).getVisibility() == VISIBLE) {
          visCount++;
        }
      }
    }
    return i;
  }

  /*
   * Ad Methods 
   */
  private View removeCcmView() {
    // findViewById also checks the grid itself, but only the frame built in createCcmView carries
    // this id.
    View v = findViewById(R.id.bumpie_native_ad_ccm);
    if (v != null) {
      removeView(v);
    }
    return v;
  }

  /**
   * Makes the frame layout that will contain an ad and returns it, but doesn't add it
   * to our grid layout.
   */
  private View createCcmView() {
    // Starts GONE, so it takes no space until setAdView fills it. Its MATCH_PARENT width is how
    // measure, layout and borders tell it apart from tiles.
    FrameLayout ccmFrame = new FrameLayout(mCtxt, mAttrs);
    ccmFrame.setBackgroundColor(getResources().getColor(R.color.bumpie_layout_bg_color));

    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    // Ten dp of padding on each side, converted to pixels.
    ccmFrame.setPadding(
        DeviceUtils.dp2Px(10, mCtxt),
        DeviceUtils.dp2Px(10, mCtxt),
        DeviceUtils.dp2Px(10, mCtxt),
        DeviceUtils.dp2Px(10, mCtxt));
    ccmFrame.setLayoutParams(lp);
    ccmFrame.setVisibility(View.GONE);
    ccmFrame.setId(R.id.bumpie_native_ad_ccm);
    return ccmFrame;
  }

  @Override
  public boolean shouldDelayChildPressedState() {
    return true;
  }

  private int getCellCount() {
    // E.g. start 4 and end 42 give 39 cells; getRowCount turns 39 cells in 3 columns into 13 rows.
    return getLastShownWeek() - mStartWeek + 1;
  }

  private int getRowCount() {
    return (int) Math.ceil(((double) getCellCount()) / mCols);
  }

  /**
   * Borders
   */
  public Drawable getTileBackgroundWithBorders(int borders) {
    // Layer index 1 of the tile drawable is inset by the border widths, so the bordered edges show
    // what lies beneath that layer.
    LayerDrawable layers = (LayerDrawable) mCtxt.getResources().getDrawable(R.drawable.bumpie_tile_bg);

    setBordersOnDrawable(layers, mkBorders(borders));
    return layers;
  }

  public Drawable getTileBackgroundWithBorders(Rect bordersRect) {
    LayerDrawable layers = (LayerDrawable) mCtxt.getResources().getDrawable(R.drawable.bumpie_tile_bg);

    setBordersOnDrawable(layers, bordersRect);
    return layers;
  }

  /**
   * E.g. TOP | RIGHT yields Rect(0, 2, 2, 0), with each set flag giving TILE_BORDER_WIDTH on that
   * side.
   */
  private Rect mkBorders(int borders) {
    return addBorders(new Rect(0, 0, 0, 0), borders);
  }

  private Rect mkBorders() {
    return mkBorders(GRID_BORDER_LEFT | GRID_BORDER_TOP | GRID_BORDER_RIGHT | GRID_BORDER_BOTTOM);
  }

  /**
   * Changes r in place and returns it; sides whose flag is not set keep their old values.
   */
  private Rect addBorders(Rect r, int borders) {
    if (borderIsLeft(borders)) {
      r.left = TILE_BORDER_WIDTH;
    }
    if (borderIsTop(borders)) {
      r.top = TILE_BORDER_WIDTH;
    }
    if (borderIsRight(borders)) {
      r.right = TILE_BORDER_WIDTH;
    }
    if (borderIsBottom(borders)) {
      r.bottom = TILE_BORDER_WIDTH;
    }
    return r;
  }

  /**
   * Clears only the sides whose flags are set, leaving the others as they were.
   */
  private Rect remBorders(Rect r, int borders) {
    if (borderIsLeft(borders)) {
      r.left = 0;
    }
    if (borderIsTop(borders)) {
      r.top = 0;
    }
    if (borderIsRight(borders)) {
      r.right = 0;
    }
    if (borderIsBottom(borders)) {
      r.bottom = 0;
    }
    return r;
  }

  private void setBordersOnDrawable(LayerDrawable ld, Rect bordersRect) {
    ld.setLayerInset(1, bordersRect.left, bordersRect.top, bordersRect.right, bordersRect.bottom);
  }

  private boolean borderIsLeft(int border) {
    return isSet((GRID_BORDER_LEFT & border));
  }

  private boolean borderIsTop(int border) {
    return isSet((GRID_BORDER_TOP & border));
  }

  private boolean borderIsRight(int border) {
    return isSet((GRID_BORDER_RIGHT & border));
  }

  private boolean borderIsBottom(int border) {
    return isSet((GRID_BORDER_BOTTOM & border));
  }

  /**
   * A masked flag is non-zero exactly when its bit is set.
   */
  private boolean isSet(int value) {
    return value > 0;
  }

  /**
   * Walks the children with 1-based counters, skipping the ad frame and GONE tiles. Top-row tiles
   * get a right border except in the last column; later rows also get a top border. As a result,
   * each inner edge is drawn once.
   */
  public void updateTileBorders() {
    int currChild = 1;
    int currVisChild = 1;
    boolean hasCcmAd = false;

    // Until setLastShownWeek runs, the index 1000 lies past the children, getChildAt returns null,
    // and no ad is assumed; an empty ad frame also counts as no ad.
    ViewGroup ccmAdContainer = (ViewGroup) getChildAt(mCcmAdIdx);
    if (ccmAdContainer != null && ccmAdContainer.getChildCount() > 0) {
      hasCcmAd = true;
    }

    while (currChild <= getChildCount()) {
      ViewGroup v = (ViewGroup) getChildAt(currChild - 1);
      if (v.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT &&
          View.GONE != v.getVisibility()) {
        // Top Row
        Rect r;
        if (currVisChild <= mCols) {
          if (currVisChild == mCols) {
            r = mkBorders(GRID_BORDER_NONE);
          } else {
            r = mkBorders(GRID_BORDER_RIGHT);
          }
        } else {
          if (currVisChild % mCols == 0) {
            r = mkBorders(GRID_BORDER_TOP);
          } else {
            r = mkBorders(GRID_BORDER_TOP | GRID_BORDER_RIGHT);
          }
        }

        // Tiles within mCols positions before the ad get a bottom border. Otherwise the last row
        // gets one: with last week 15 and 3 columns, 15 - 4 = 11, so tiles 10 to 12 qualify (10 +
        // 2 > 11) and tile 9 does not.
        if (hasCcmAd && (mCcmAdIdx - (currChild - 1)) <= mCols && mCcmAdIdx - (currChild - 1) > 0) {
          r = addBorders(r, GRID_BORDER_BOTTOM);
        } else if (currVisChild + mCols - 1 > mLastShownWeek - 4) {
          r = addBorders(r, GRID_BORDER_BOTTOM);
        }

        v.setTag(R.id.bumpie_week_tile_rect, r);
        // The border goes on the container's last child, which is the label tile whether or not an
        // image is present.
        v.getChildAt(v.getChildCount() - 1).setBackgroundDrawable(getTileBackgroundWithBorders(r));
        currVisChild++;
      }
      currChild++;
    }
  }

  public void setAdView(View adView) {
    // Does nothing until setLastShownWeek has inserted the ad frame. Any previous ad is removed
    // before the new one is added.
    ViewGroup adContainer = (ViewGroup) findViewById(R.id.bumpie_native_ad_ccm);
    if (adContainer != null) {
      adContainer.removeAllViews();
      adContainer.addView(adView);
      adContainer.setVisibility(View.VISIBLE);
      updateTileBorders();
    }
  }
}
