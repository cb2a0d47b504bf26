/*
 * A floating shortcut bar for the drawing screen: its buttons open one popup menu at a time in an
 * overlay container, anchored to the tapped button. While a menu is open, the canvas is disabled
 * and undo/redo are disabled (portrait) or gone (landscape); hideMenuView reverses both. The bar
 * can slide off screen temporarily while the user draws near it (handleHiding) or be closed and
 * reopened on request (closeFully/openFully), tracked by two separate flags. setCanvasView must
 * supply the canvas, eraser button and listener, which are handed to each menu as it is created.
 * The host receives menu actions through OnShortCutMenuActionListener.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.widget.MyRoundRectDrawableWithShadow;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.menu.main.listener.OnBackKeyHandleListener;

import java.io.File;

/**
 * Handles its own button clicks and also acts as the camera menu's listener, so the camera menu
 * can open the storage list.
 */
public class ShortCutMenuView extends FrameLayout implements View.OnClickListener, MenuViewCamera.OnActionMenuViewCameraListener {

    /**
     * Callbacks the host implements; this view only passes the listener on to the menus it builds
     * and calls undo/redo itself.
     */
    public interface OnShortCutMenuActionListener {
        void onSelectedWorkListMenu();
        void onSelectedAddText();
        void onUndo();
        void onRedo();
        void onToggleEraserButton(boolean enable);
        void onSelectStorageItem(File file);
        void onSelectCameraMenu(MenuViewCamera.CAMERA_MENU cameraMenu);
    }

    /**
     * Overlay that holds the open menu; showMenuView clears it before adding, so it carries one
     * menu at a time, and it is GONE when empty.
     */
    private FrameLayout mFlMenuContainer;
    /**
     * Button whose menu was opened last; hideMenuView deselects it unless it matches the id being
     * shown.
     */
    private View mLastSelectedMenu;
    private View mViewUndoRedoArea;
    private View mViewBtnArea;
    private ImageButton mBtnUndo, mBtnRedo;
    private PaintCanvasView mPaintCanvasView;
    private ToggleEraserButton mToggleEraserButton;
    private OnShortCutMenuActionListener mOnShortCutMenuActionListener;
    /**
     * The brush menu is created once and reused between openings, so it keeps the canvas and
     * eraser references it was built with.
     */
    private MenuViewBrush mMenuViewBrush;
    private AdView mAdView;
    /**
     * False while the bar is slid away temporarily by handleHiding.
     */
    private boolean mIsOpenedShortCutMenu = true;
    /**
     * False after closeFully; while false, handleHiding leaves the bar alone.
     */
    private boolean mIsOpenedFully = true;

    /**
     * Reused by handleHiding so touch handling allocates no Rect.
     */
    private final Rect mTempRect = new Rect();
    /**
     * Set only when handleHiding has hidden the landscape undo/redo area, so the matching show
     * restores only what it hid.
     */
    private boolean isGoneUndoRedoButton;

    /**
     * The layout must be inflated before init, because init looks up its views by id.
     */
    public ShortCutMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_shortcut_menu, this);
        init();
    }

    /**
     * Releases the ad built by the most recent init.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Rebuilds the layout for the new orientation. The open menu is closed first, while the old
     * container still exists, and the cached brush menu is dropped so it is rebuilt against the
     * new views. If the bar was closed, closeFully(true) reapplies the offset at once to the fresh
     * views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        hideMenuView(-1);
        removeAllViews();
        mMenuViewBrush = null;
        LayoutInflater.from(getContext()).inflate(R.layout.view_shortcut_menu, this);
        init();
        if (!mIsOpenedFully) {
            closeFully(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Undo and redo only forward to the listener; they do nothing if setCanvasView has not
        // been called.
        if (id == R.id.main_activity_btn_undo) {
            if (mOnShortCutMenuActionListener != null) {
                mOnShortCutMenuActionListener.onUndo();
            }
        } else if (id == R.id.main_activity_btn_redo) {
            if (mOnShortCutMenuActionListener != null) {
                mOnShortCutMenuActionListener.onRedo();
            }
        } else if (id == R.id.fl_menu_container) {
            hideMenuView(-1);
        } else if (id == R.id.view_shortcut_menu_btn_menu
                || id == R.id.view_shortcut_menu_btn_pen
                || id == R.id.view_shortcut_menu_btn_tool
                || id == R.id.view_shortcut_menu_btn_camera
                || id == R.id.view_shortcut_menu_btn_layer) {
            // Toggling selection means a second tap on the same button closes its menu; inside
            // showMenuView, hideMenuView(id) deselects any other button.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                // Out-of-memory errors while building a menu are caught along with exceptions and
                // only printed.
                try {
                    showMenuView(id);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }
                mLastSelectedMenu = v;
            } else {
                hideMenuView(-1);
            }
        }
    }

    /**
     * Called by the camera menu; -100 is the id showMenuView uses for the storage list anchored to
     * the camera button.
     */
    @Override
    public void onSelectedStorage() {
        showMenuView(-100);
    }

    /**
     * Menus built after this call receive these references; the cached brush menu keeps those it
     * was created with.
     */
    public void setCanvasView(
            PaintCanvasView paintCanvasView, ToggleEraserButton toggleEraserButton, OnShortCutMenuActionListener listener) {
        mPaintCanvasView = paintCanvasView;
        mToggleEraserButton = toggleEraserButton;
        mOnShortCutMenuActionListener = listener;
    }

    /**
     * Called with a touch position. Hiding slides the bar away only when the touch is within 4/3
     * of the bar's size from its edge: with a bar 120 px high in portrait, the limit is 160, so
     * y=150 hides it and y=200 does not. In landscape, a touch inside the undo/redo area also
     * fades that area out. Showing undoes both.
     */
    public void handleHiding(boolean isHide, float x, float y) {
        if(isHide) {
            int orientation = getResources().getConfiguration().orientation;
            if(mIsOpenedFully && mIsOpenedShortCutMenu) {
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int height = mViewBtnArea.getHeight();
                    if(y <= height * 4f / 3) {
                        ViewPropertyAnimator animator = mViewBtnArea.animate();
                        // Cancelling first stops a running slide from fighting the new one.
                        animator.cancel();
                        animator.setDuration(150);
                        animator.translationY(-height).start();
                        mIsOpenedShortCutMenu = false;
                    }
                } else {
                    int width = mViewBtnArea.getWidth();
                    if(x <= width * 4f / 3) {
                        ViewPropertyAnimator animator = mViewBtnArea.animate();
                        animator.cancel();
                        animator.setDuration(150);
                        animator.translationX(-width).start();
                        mIsOpenedShortCutMenu = false;
                    }
                }
            }
            // Checked even when the bar is already hidden, because the undo/redo area sits apart
            // from the bar.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                EtcUtils.getViewRect(mViewUndoRedoArea, mTempRect);
                if(mViewUndoRedoArea.getVisibility() == VISIBLE && !isGoneUndoRedoButton &&
                        mTempRect.contains((int)x, (int)y)) {
                    EtcUtils.setVisibilityAnimation(mViewUndoRedoArea, INVISIBLE);
                    isGoneUndoRedoButton = true;
                }
            }
        } else {
            // The bar returns only if handleHiding moved it; after closeFully this flag is still
            // true, so the closed bar stays closed.
            if(!mIsOpenedShortCutMenu) {
                mIsOpenedShortCutMenu = true;
                int orientation = getResources().getConfiguration().orientation;
                ViewPropertyAnimator animator = mViewBtnArea.animate();
                animator.cancel();
                animator.setDuration(150);
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animator.translationY(0).start();
                } else {
                    animator.translationX(0).start();
                }
            }
            if(isGoneUndoRedoButton) {
                EtcUtils.setVisibilityAnimation(mViewUndoRedoArea, VISIBLE);
                isGoneUndoRedoButton = false;
            }
        }
    }

    /**
     * With isNew the offset is set at once, without animation, from a fresh measure, since a newly
     * inflated bar has no laid-out size yet; this path neither checks the current flag nor closes
     * a menu. Otherwise, if the bar is open, it slides away over 200 ms and any open menu is
     * closed.
     */
    public void closeFully(boolean isNew) {
        int orientation = getResources().getConfiguration().orientation;
        if(isNew) {
            mIsOpenedFully = false;
            mViewBtnArea.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViewBtnArea.setTranslationY(-mViewBtnArea.getMeasuredHeight());
            } else {
                mViewBtnArea.setTranslationX(-mViewBtnArea.getMeasuredWidth());
                mViewUndoRedoArea.setVisibility(INVISIBLE);
            }
        } else if(mIsOpenedFully) {
            mIsOpenedFully = false;
            ViewPropertyAnimator animator = mViewBtnArea.animate();
            animator.cancel();
            animator.setDuration(200);
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                animator.translationY(-mViewBtnArea.getHeight()).start();
            } else {
                animator.translationX(-mViewBtnArea.getWidth()).start();
                EtcUtils.setVisibilityAnimation(mViewUndoRedoArea, INVISIBLE);
            }

            closeSubMenuIfOpened();
        }
    }

    /**
     * Returns true only when the bar was closed and is now sliding back; a second call returns
     * false.
     */
    public boolean openFully() {
        if(!mIsOpenedFully) {
            mIsOpenedFully = true;
            int orientation = getResources().getConfiguration().orientation;
            ViewPropertyAnimator animator = mViewBtnArea.animate();
            animator.cancel();
            animator.setDuration(200);
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                animator.translationY(0).start();
            } else {
                animator.translationX(0).start();
                EtcUtils.setVisibilityAnimation(mViewUndoRedoArea, VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Reports the full-open flag, not whether an animation is running.
     */
    public boolean isOpening() {
        return mIsOpenedFully;
    }

    /**
     * Each menu that implements OnBackKeyHandleListener gets the first chance to handle the back
     * key, for example by stepping back inside itself. If none does, the whole menu is closed.
     * Returns false only when no menu is open.
     */
    public boolean closeSubMenuIfOpened() {
        int count = mFlMenuContainer.getChildCount();
        if (count > 0) {
            View child;
            for (int i = 0; i < count; ++i) {
                child = mFlMenuContainer.getChildAt(i);
                if(child instanceof OnBackKeyHandleListener) {
                    if(((OnBackKeyHandleListener) child).onHandleBackKey()) {
                        return true;
                    }
                }
            }
            hideMenuView(-1);
            return true;
        }
        return false;
    }

    /**
     * Looks up and wires views from the current layout; called again after every re-inflate, so
     * every reference here is replaced.
     */
    private void init() {
        mViewUndoRedoArea = findViewById(R.id.main_activity_btn_undo_redo_area);
        mViewBtnArea = findViewById(R.id.view_shortcut_menu_btn_area);

        findViewById(R.id.view_shortcut_menu_btn_menu).setOnClickListener(this);
        findViewById(R.id.view_shortcut_menu_btn_pen).setOnClickListener(this);
        findViewById(R.id.view_shortcut_menu_btn_tool).setOnClickListener(this);
        findViewById(R.id.view_shortcut_menu_btn_camera).setOnClickListener(this);
        findViewById(R.id.view_shortcut_menu_btn_layer).setOnClickListener(this);

        mBtnUndo = findViewById(R.id.main_activity_btn_undo);
        mBtnUndo.setOnClickListener(this);
        mBtnRedo = findViewById(R.id.main_activity_btn_redo);
        mBtnRedo.setOnClickListener(this);

        mFlMenuContainer = findViewById(R.id.fl_menu_container);
        mFlMenuContainer.setOnClickListener(this);

        // A single state_empty entry makes the list return this one colour for every state.
        int[][] states = new int[1][];
        states[0] = new int[] { android.R.attr.state_empty };
        int[] colors = new int[] { getResources().getColor(R.color.color_F2ffffff) };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        float phi = getResources().getDimension(R.dimen.y12);

        mViewBtnArea.setBackground(
                new MyRoundRectDrawableWithShadow(
                        getResources(),
                        colorStateList,
                        0, phi, phi,
                        getResources().getColor(R.color.color_19000000),
                        0,
                        false
                )
        );

        // A fresh ad view is built on every init and passed to the file menu; the previous one is
        // destroyed here and the current one on detach.
        if(mAdView != null) {
            mAdView.destroy();
        }
        // FOCUS_BLOCK_DESCENDANTS keeps the ad's inner views from taking focus away from the menu
        // that hosts it.
        mAdView = new AdView(getContext());
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdUnitId(getContext().getString(R.string.banner_ad_unit_id_ad_popup));
        // Start loading the ad in the background.
        try {
            // Errors as well as exceptions are caught, so a failing ad load cannot abort init.
            mAdView.loadAd(adRequest);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the menu for a button id, or -100 for the storage list. The previous menu is cleared
     * and input to the canvas and undo/redo is blocked before the new view is built, sized and
     * anchored to its button.
     */
    private void showMenuView(int id) {
        int orientation = getResources().getConfiguration().orientation;

        if (mPaintCanvasView != null) {
            // Hides the colour pipette cursor so it does not stay on the canvas under the menu.
            mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE, false);
        }

        hideMenuView(id);

        if (mPaintCanvasView != null) {
            mPaintCanvasView.setEnabled(false);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBtnUndo.setEnabled(false);
            mBtnRedo.setEnabled(false);
        } else {
            mBtnUndo.setVisibility(GONE);
            mBtnRedo.setVisibility(GONE);
        }

        // x and y are offsets from the anchor button's window position; cg makes
        // findDropDownPosition use the vertical offset instead of a top margin of 0.
        int x = 0, y = 0;
        boolean cg = false;
        int gravity = Gravity.START | Gravity.TOP;

        View targetView = findViewById(id);
        View view = null;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        if (id == R.id.view_shortcut_menu_btn_menu) {
            // The shared ad view is handed to the file menu on each opening.
            view = new MenuViewFile(getContext(), this, mPaintCanvasView, mAdView, mOnShortCutMenuActionListener);
        } else if (id == R.id.view_shortcut_menu_btn_pen) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // Reuses the cached brush menu instead of building a new one each time.
            if(mMenuViewBrush == null) {
                mMenuViewBrush = new MenuViewBrush(getContext(), mPaintCanvasView, mToggleEraserButton, this);
            }
            view = mMenuViewBrush;
        } else if (id == R.id.view_shortcut_menu_btn_tool) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            view = new MenuViewTool(getContext(), mPaintCanvasView, this, mToggleEraserButton, mOnShortCutMenuActionListener);
        } else if (id == R.id.view_shortcut_menu_btn_camera) {
            view = new MenuViewCamera(getContext(), this, mOnShortCutMenuActionListener, this);
        } else if (id == R.id.view_shortcut_menu_btn_layer) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            view = new MenuViewLayer(getContext(), mPaintCanvasView);
            gravity = Gravity.END;
        } else if (id == -100) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            targetView = findViewById(R.id.view_shortcut_menu_btn_camera);
            view = new StorageListView(getContext(), this, mOnShortCutMenuActionListener);
        }

        // An id with no menu ends here without adding a view.
        if(view == null) {
            return;
        }

        // In landscape, only the file and camera menus are centred vertically on their button: a
        // 100 px button and a 300 px menu give y = -100. Other landscape menus stay at offset 0.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if(id == R.id.view_shortcut_menu_btn_menu || id == R.id.view_shortcut_menu_btn_camera) {
                cg = true;
                // A measure spec of 0 is UNSPECIFIED, so the menu reports its natural size before
                // it is attached.
                view.measure(0, 0);
                y = (targetView.getHeight() - view.getMeasuredHeight()) / 2;
            }
        } else {
            // Pen and storage fill the width, so x is centred against this view's width: a 120 px
            // button in a 1080 px bar gives x = -480. findDropDownPosition then clamps the left
            // margin to 0 if it falls below it.
            if(id == R.id.view_shortcut_menu_btn_pen || id == -100) {
                x = (targetView.getWidth() - getWidth()) / 2;
            } else {
                view.measure(0, 0);
                x = (targetView.getWidth() - view.getMeasuredWidth()) / 2;
            }
        }

        // Margins come from the anchor position plus offsets, then are trimmed: with a width of
        // 1080, a 400 px menu and a left margin of 900, the margin becomes 680.
        findDropDownPosition(targetView, params, x, y, cg, gravity);
        // A measured menu under a button near the end edge would otherwise be squeezed by its
        // left margin; the margin is cut so the whole menu fits.
        params.leftMargin = Math.min(params.leftMargin, Math.max(0, getWidth() - view.getMeasuredWidth()));
        view.setLayoutParams(params);

        // The container is shown again because hideMenuView left it GONE.
        mFlMenuContainer.setVisibility(VISIBLE);
        mFlMenuContainer.addView(view);
    }

    /**
     * Passing -1 matches no button, so the last selected button is always deselected; showMenuView
     * passes the new id so the clicked button stays selected. It clears the container and
     * re-enables the canvas and undo/redo for the current orientation.
     */
    private void hideMenuView(int id) {
        if (mLastSelectedMenu != null) {
            if (mLastSelectedMenu.getId() != id) {
                mLastSelectedMenu.setSelected(false);
            }
        }

        mFlMenuContainer.removeAllViews();
        mFlMenuContainer.setVisibility(GONE);

        if (mPaintCanvasView != null) {
            mPaintCanvasView.setEnabled(true);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBtnUndo.setEnabled(true);
            mBtnRedo.setEnabled(true);
        } else {
            mBtnUndo.setVisibility(VISIBLE);
            mBtnRedo.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses the anchor's window coordinates directly as margins. Both margins are clamped at 0, and
     * the top margin is 0 unless compensation is set.
     */
    private void findDropDownPosition(View targetView, FrameLayout.LayoutParams params, int x, int y, boolean compensation, int gravity) {
        int[] pos = new int[2];
        targetView.getLocationInWindow(pos);
        params.leftMargin = pos[0] + x;
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        }
        params.topMargin = compensation ? (pos[1] + y) : 0;
        if (params.topMargin < 0) {
            params.topMargin = 0;
        }
        params.gravity = gravity;
    }
}
