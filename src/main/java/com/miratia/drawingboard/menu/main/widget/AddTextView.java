/*
 * Provides a full-screen overlay on a PaintCanvasView where the user types text, styles it and
 * places it with drag, pinch and rotate gestures before committing it as a StackItemText. Each
 * edit, style change or stroke change runs redrawText. It measures every line with mTextPaint and
 * rebuilds mTextInfoList (a centre x and a baseline per line) and mTextBounds, then refreshes the
 * guide frame. Gestures compose onto mMatrix, which maps text-local coordinates to canvas
 * coordinates, while mViewMatrix maps canvas coordinates to this view's pixels. onDraw
 * concatenates mViewMatrix and hands mMatrix to StackItemText.drawText. mMatrix only exists after
 * onSizeChanged has seen a non-null view rect.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.view.ViewCompat;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.HardwareUtil;
import com.miratia.drawingboard.library.common.widget.CircleBackgroundDrawable;
import com.miratia.drawingboard.library.common.widget.StrokeTextView;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.RotationGestureDetector;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemText;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.popup.ChoiceTextColorPopup;
import com.miratia.drawingboard.menu.main.popup.ColorPickerPopup;

import java.util.ArrayList;

public class AddTextView extends FrameLayout
        implements GestureDetector.OnGestureListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener {

    // 文本坐标系的默认缩放系数
    private final float mCanvasScale;

    /**
     * Supplies the context, the original scale read into mCanvasScale, and the view rect that
     * onSizeChanged fits into this view.
     */
    private final PaintCanvasView mPaintCanvasView;

    /**
     * One paint is shared by the text, the guide frame and the angle label, so onDraw changes its
     * style, colour, stroke width, alpha and size between those drawings.
     */
    private final TextPaint mTextPaint;
    private final EditText mEtInput;

    private final View mBtnStrokeColor;

    private final StrokeTextView mTvStroke; // 描边样式

    private final View mAreaStrokeSetting;  // 描边设置

    private final View mViewTextColor;  // 文字颜色

    private final RotationGestureDetector mRotationGestureDetector;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    private final View mViewTopMenu;

    private final TextView mTvBold;     // 加粗样式
    private final TextView mTvItalic;   // 斜体样式

    /**
     * Maps canvas coordinates to view pixels: a uniform fit scale followed by a centring
     * translation, rebuilt on every size change.
     */
    private final Matrix mViewMatrix = new Matrix();

    /**
     * Maps text-local coordinates to canvas coordinates. It starts as a translation to the canvas
     * centre, and drags, rotations and pinches post-concatenate onto it.
     */
    private Matrix mMatrix;
    /**
     * Holds one entry per non-trailing line from the last redrawText and is empty when the input
     * is empty. Gesture handlers treat null the same as empty.
     */
    private ArrayList<StackItemText.TextInfo> mTextInfoList;

    /**
     * Text-local box holding the union of the line bounds, widened for the stroke. updateGuideLine
     * and the move handling shift it by half its size so its centre sits on mMatrix's translation
     * point.
     */
    private Rect mTextBounds;

    private int mTextColor = Color.BLACK;
    private int mTextStyle = Typeface.NORMAL;

    /**
     * Ratio of the current fitted canvas size to the first fitted size. Drag distances and the
     * menu-hiding test are corrected by it.
     */
    private float mViewScale = 1f;
    /**
     * A value of -1 (in both fields) marks that no fitted canvas size has been recorded yet. The
     * first onSizeChanged with a view rect stores it.
     */
    private float oldCanvasWidth = -1;
    private float oldCanvasHeight = -1;

    /**
     * Tracks the selected state of mTvStroke. When true, redrawText reserves extra space around
     * and between lines.
     */
    private boolean mIsStrokeMode = false;
    private int mStrokeColor = Color.WHITE;
    /**
     * Set only in onProgressChanged; the constructor's initial setProgress already triggers it.
     */
    private float mStrokeWidth;

    // 边框四角坐标
    private float[] mGuideLinePoints;
    // 角度文字坐标
    private float[] mAngleTextPoints;

    // 是否水平翻转
    private boolean mIsFlipHorizontally;
    // 是否垂直翻转
    private boolean mIsFlipVertically;


    // 行间距
    private final float mLineSpace;

    // 对齐方式
    private Paint.Align mTextAlign = Paint.Align.LEFT;

    // 边框内边距
    private final float mGuideLinePadding;
    /**
     * Product of every pinch factor applied to mMatrix. It keeps the guide padding constant on
     * screen and is passed to StackItemText.
     */
    private float mScale = 1f;
    /**
     * Sum of every angle passed to mMatrix.postRotate, always a whole number of degrees.
     */
    private float mAngle;

    /**
     * Scratch buffer reused whenever mMatrix's translation is read.
     */
    private final float[] mMatrixValues = new float[9];

    /**
     * False while the top menu is slid out of the way during a drag. It is restored on ACTION_UP
     * or ACTION_CANCEL.
     */
    private boolean mIsOpenedTopMenu = true;

    /**
     * Same role as mIsOpenedTopMenu, for the input field sliding downward.
     */
    private boolean mIsOpenedEtInput = true;

    /**
     * Receives null on back and a finished StackItemText on add.
     */
    private final OnActionAddTextListener mOnActionAddTextListener;

    /**
     * The stroke width runs from MIN_STROKE_WIDTH to MIN_STROKE_WIDTH + MAX_STROKE_WIDTH as the
     * seek bar goes from 0 to 100.
     */
    private final int MIN_STROKE_WIDTH;
    private final int MAX_STROKE_WIDTH;

    /**
     * Width in view pixels. onDraw divides it by mCanvasScale because the frame is drawn in canvas
     * units.
     */
    private final int GUIDE_RECT_STROKE_WIDTH;

    /**
     * All three popups are created lazily on first use. The colour picker is replaced each time it
     * opens.
     */
    private ColorPickerPopup mColorPickerPopup;
    private ChoiceTextColorPopup mChoiceTextColorPopup;
    private ChoiceTextColorPopup mChoiceStrokeColorPopup;

    private final View mBtnFlip;
    /**
     * Offers horizontal and vertical flip. It is anchored to mBtnFlip, so it is built only after
     * that button is found.
     */
    private final ListPopupWindow mFlipMenuPopup;


    // 角度文字
    private float mAngleTextSize;
    /**
     * Alpha of the angle label; 0 hides it. It is set to 255 when a rotation starts and animated
     * back to 0 after it ends.
     */
    private int mAngleTextAlpha;
    /**
     * Kept so that a new rotation can cancel a fade that is still running.
     */
    private ValueAnimator mAngleTextAlphaAnimator;
    /**
     * Set in onDown so that the first onScroll of a drag moves nothing.
     */
    private boolean mIsFirstScroll;
    /**
     * Carries the sub-degree remainder of rotation between onRotation calls, so only whole degrees
     * are applied.
     */
    private float mSumAngle;

    /**
     * Inflates the layout, wires every control to this view, and sets the initial paint, stroke
     * width and flip popup. mCanvasScale is read first because mGuideLinePadding is divided by it.
     */
    public AddTextView(PaintCanvasView paintCanvasView,
                       OnActionAddTextListener onActionAddTextListener) {
        super(paintCanvasView.getContext());
        mPaintCanvasView = paintCanvasView;

        final Context context = paintCanvasView.getContext();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        LayoutInflater.from(context).inflate(R.layout.view_add_text, this);

        mCanvasScale = paintCanvasView.getOriginalScale();
        // Converts a dp padding into canvas units, so it is not enlarged again when drawn through
        // the canvas transforms.
        mGuideLinePadding = context.getResources().getDimension(R.dimen.dp_4) / mCanvasScale;

        mOnActionAddTextListener = onActionAddTextListener;

        // FrameLayout skips onDraw by default; without this line neither the text nor the frame
        // would be drawn.
        setWillNotDraw(false);

        MIN_STROKE_WIDTH = 1;
        MAX_STROKE_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.y30);

        GUIDE_RECT_STROKE_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.y3);


        mGestureDetector = new GestureDetector(context, this);
        // With long press enabled, GestureDetector stops reporting scrolls once a press is held.
        // Disabling it keeps a slow drag working.
        mGestureDetector.setIsLongpressEnabled(false);
        mRotationGestureDetector = new RotationGestureDetector(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);

        mAngleTextSize = getResources().getDimensionPixelSize(R.dimen.dp_17);

        mLineSpace = getResources().getDimension(R.dimen.dp_text_line_space);

        // 初始化画笔
        mTextPaint = new TextPaint();
        // The text size is in view pixels here, and onSizeChanged divides it once by the fit
        // scale. CENTER alignment makes each TextInfo x the line's centre, which is why redrawText
        // only shifts centres to emulate left or right alignment.
        mTextPaint.setAntiAlias(true);
        // 字体大小
        mTextPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.y60));
        // 颜色
        mTextPaint.setColor(mTextColor);
        // 中心对齐
        mTextPaint.setTextAlign(Paint.Align.CENTER);


        // 返回、添加
        findViewById(R.id.view_add_text_btn_back).setOnClickListener(this);
        findViewById(R.id.view_add_text_btn_add).setOnClickListener(this);

        mTvBold = findViewById(R.id.view_add_text_tv_bold);
        mTvBold.setOnClickListener(this);

        mTvItalic = findViewById(R.id.view_add_text_tv_italic);
        mTvItalic.setOnClickListener(this);

        mTvStroke = findViewById(R.id.view_add_text_tv_stroke);
        mTvStroke.setOnClickListener(this);

        // 文字颜色
        findViewById(R.id.view_add_text_btn_text_color).setOnClickListener(this);
        mViewTextColor = findViewById(R.id.view_add_text_v_text_color);

        mEtInput = findViewById(R.id.view_add_text_et_input);

        // 功能区文本左中右对齐
        final RadioGroup rgAlign = findViewById(R.id.view_add_text_rg_align);
        // mTextAlign only changes the per-line x in redrawText. The EditText gravity is changed to
        // match so the typed text looks the same.
        rgAlign.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.view_add_text_rb_align_left) {
                // 左对齐
                mTextAlign = Paint.Align.LEFT;
                mEtInput.setGravity(Gravity.START);
            } else if (checkedId == R.id.view_add_text_rb_align_center) {
                // 中心对齐
                mTextAlign = Paint.Align.CENTER;
                mEtInput.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (checkedId == R.id.view_add_text_rb_align_right) {
                // 右对齐
                mTextAlign = Paint.Align.RIGHT;
                mEtInput.setGravity(Gravity.END);
            }

            // 重绘
            redrawText();
        });

        mBtnStrokeColor = findViewById(R.id.view_add_text_btn_stroke_color);
        mBtnStrokeColor.setOnClickListener(this);
        // The button's circle shows the current stroke colour and is replaced whenever that colour
        // changes.
        mBtnStrokeColor.setBackground(new CircleBackgroundDrawable(getResources().getDimensionPixelSize(R.dimen.y90), mStrokeColor, getResources().getDimensionPixelSize(R.dimen.dp_2)));

        // Every edit re-measures all lines, because the bounds and baselines depend on the whole
        // text.
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 重绘文字
                redrawText();
            }
        });

        final SeekBar sb = findViewById(R.id.view_add_text_sb_stroke_width);
        sb.setOnSeekBarChangeListener(this);
        sb.setMax(100);
        // The listener is already attached, so this call runs onProgressChanged with progress 20.
        // That sets mStrokeWidth and runs redrawText, which creates mTextInfoList and mTextBounds
        // as empty during construction.
        sb.setProgress(20);

        mAreaStrokeSetting = findViewById(R.id.view_add_text_area_stroke_setting);

        mBtnFlip = findViewById(R.id.view_add_text_btn_flip);
        mBtnFlip.setOnClickListener(this);

        mViewTopMenu = findViewById(R.id.view_add_text_top_menu);

        // Built last because its anchor, mBtnFlip, must already be found.
        mFlipMenuPopup = makeMenuListPopup();
    }


    /**
     * Back, add and colour buttons return early. Bold, italic, stroke and flip fall through to
     * rebuild the typeface and re-lay out the text.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.view_add_text_btn_back) {
            // 返回
            if (null != mOnActionAddTextListener) {
                // A null item signals that the user backed out without adding text.
                mOnActionAddTextListener.onActionAddedText(AddTextView.this, null);
            }

            HardwareUtil.hideSoftInput(mEtInput);
            return;
        } else if (id == R.id.view_add_text_btn_flip) {
            if (!mFlipMenuPopup.isShowing()) {
                mFlipMenuPopup.show();
            }
        } else if (id == R.id.view_add_text_btn_add) {
            // 添加
            if (null != mOnActionAddTextListener) {
                // 有文字才能添加
                if (mTextInfoList == null || mTextInfoList.isEmpty()) {
                    // Adding needs at least one measured line. After redrawText this also covers
                    // input made only of newlines.
                    ToastManager.getInstance(getContext()).show(R.string.please_enter_text);
                    return;
                }

                // Only the translation is read from mMatrix. Rotation and scale go to
                // StackItemText as the accumulated mAngle and mScale, and alpha is fixed at 255.
                mMatrix.getValues(mMatrixValues);
                final float tx = mMatrixValues[Matrix.MTRANS_X];
                final float ty = mMatrixValues[Matrix.MTRANS_Y];

                // 文字对象
                final StackItemText stackItemText = new StackItemText(getContext(), mTextBounds, mTextInfoList, mTextStyle, mTextPaint.getTextSize(), mTextColor, 255, mIsStrokeMode, mStrokeWidth, mStrokeColor, mAngle, tx, ty, mScale, mIsFlipHorizontally, mIsFlipVertically);
                mOnActionAddTextListener.onActionAddedText(AddTextView.this, stackItemText);
            }

            HardwareUtil.hideSoftInput(mEtInput);
            return;
        } else if (id == R.id.view_add_text_tv_bold) {
            // 加粗
            mTvBold.setSelected(!mTvBold.isSelected());
        } else if (id == R.id.view_add_text_tv_italic) {
            // 斜体
            mTvItalic.setSelected(!mTvItalic.isSelected());
        } else if (id == R.id.view_add_text_tv_stroke) {
            // 描边
            mIsStrokeMode = !mTvStroke.isSelected();
            // mIsStrokeMode was read from the state before this toggle, so it ends up equal to the
            // new selected state.
            mTvStroke.setSelected(!mTvStroke.isSelected());
            mAreaStrokeSetting.setVisibility(mTvStroke.isSelected() ? VISIBLE : GONE);
        } else if (id == R.id.view_add_text_btn_text_color) {
            // 文字颜色
            if (null == mChoiceTextColorPopup) {
                mChoiceTextColorPopup = new ChoiceTextColorPopup(getContext(), new ChoiceTextColorPopup.OnActionChoiceTextColorListener() {
                    @Override
                    public void onSelectedColor(int color) {
                        // Integer.MAX_VALUE is the value this listener treats as a request for the
                        // full colour picker rather than a colour.
                        if (color == Integer.MAX_VALUE) {
                            // 更多颜色
                            final boolean isSetTextColor = true;
                            showColorPickerDialog(isSetTextColor);
                        } else {
                            // Colour does not affect layout, so a plain invalidate is enough, with
                            // no re-measure.
                            mTextColor = color;

                            // 颜色预览
                            mViewTextColor.setBackgroundColor(color);

                            // 重绘
                            invalidate();
                        }
                    }
                });
            }
            if (!mChoiceTextColorPopup.isShowing()) {
                mChoiceTextColorPopup.show();
            }
            return;
        } else if (id == R.id.view_add_text_btn_stroke_color) {
            // 描边颜色
            if (null == mChoiceStrokeColorPopup) {
                mChoiceStrokeColorPopup = new ChoiceTextColorPopup(getContext(), new ChoiceTextColorPopup.OnActionChoiceTextColorListener() {
                    @Override
                    public void onSelectedColor(int color) {
                        if (color == Integer.MAX_VALUE) {
                            // 更多颜色
                            final boolean isSetTextColor = false;
                            showColorPickerDialog(isSetTextColor);
                        } else {
                            mStrokeColor = color;

                            // The stroke button's circle is rebuilt with the chosen colour, the
                            // same way as in the constructor.
                            mBtnStrokeColor.setBackground(new CircleBackgroundDrawable(getResources().getDimensionPixelSize(R.dimen.y90), color, getResources().getDimensionPixelSize(R.dimen.dp_2)));

                            // 重绘
                            invalidate();
                        }
                    }
                });
            }
            if (!mChoiceStrokeColorPopup.isShowing()) {
                mChoiceStrokeColorPopup.show();
            }
            return;
        } else {
            return;
        }

        // 文字样式
        final boolean isBold = mTvBold.isSelected();
        // The style is always derived from both toggles, so any combination maps to one Typeface
        // constant, for example bold plus italic gives BOLD_ITALIC.
        final boolean isItalic = mTvItalic.isSelected();

        mTextStyle = Typeface.NORMAL;
        if (isBold && isItalic) {
            mTextStyle = Typeface.BOLD_ITALIC;
        } else if (isBold) {
            mTextStyle = Typeface.BOLD;
        } else if (isItalic) {
            mTextStyle = Typeface.ITALIC;
        }
        // A new typeface changes glyph metrics, so the redrawText below must re-measure every
        // line.
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, mTextStyle));

        // 重绘
        redrawText();

    }

    /**
     * Only toggles a flag and leaves mMatrix untouched. The flags are applied by
     * StackItemText.drawText and stored in the committed item.
     */
    private void flip(boolean isHorizontal) {
        if (isHorizontal) {
            mIsFlipHorizontally = !mIsFlipHorizontally;
        } else {
            mIsFlipVertically = !mIsFlipVertically;
        }

        // 重绘
        invalidate();
    }

    /**
     * Builds a modal dropdown under the flip button. Positions 0 and 1 match the order in which
     * MenuListAdapter adds its two strings.
     */
    private ListPopupWindow makeMenuListPopup() {
        final ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());
        listPopupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.x400));
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setAnchorView(mBtnFlip);
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.CENTER_HORIZONTAL);
        listPopupWindow.setAdapter(new MenuListAdapter(getContext()));
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // 水平翻转
                    flip(true);
                } else if (position == 1) {
                    // 垂直翻转
                    flip(false);
                }

                listPopupWindow.dismiss();
            }
        });
        return listPopupWindow;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress linearly: if MAX_STROKE_WIDTH were 30 px, progress 50 gives 1 + 30 * 50 /
        // 100 = 16. The text is re-laid out because stroke spacing changes the bounds.
        if (seekBar.getId() == R.id.view_add_text_sb_stroke_width) {
            // 描边宽度
            mStrokeWidth = MIN_STROKE_WIDTH + (MAX_STROKE_WIDTH * progress / 100.0f);

            // 重绘
            redrawText();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until onSizeChanged has created mMatrix and redrawText has created the
        // list and bounds.
        if (mMatrix == null || mTextInfoList == null || mTextBounds == null) {
            return;
        }

        // Covers the canvas underneath with translucent white so the edited text stands out.
        canvas.drawColor(0xB2FFFFFF);

        canvas.save();

        canvas.concat(mViewMatrix);

        // Resets alpha because drawing the angle label may have left a lower alpha on the shared
        // paint.
        mTextPaint.setAlpha(255);
        StackItemText.drawText(canvas, mMatrix, mTextInfoList, mTextBounds, mTextPaint, mIsStrokeMode, mStrokeWidth, mStrokeColor, mTextColor, mIsFlipHorizontally, mIsFlipVertically, false, false, -1, -1);

        // 边框
        if (!mTextInfoList.isEmpty() && mGuideLinePoints != null) {
            // The four corners are stored clockwise, and the last segment closes the frame back to
            // the first corner.
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setColor(0xFFF25C10);
            // The canvas is scaled by mViewMatrix, so the view-pixel width is converted to canvas
            // units first.
            mTextPaint.setStrokeWidth(GUIDE_RECT_STROKE_WIDTH / mCanvasScale);

            canvas.drawLine(mGuideLinePoints[0], mGuideLinePoints[1], mGuideLinePoints[2], mGuideLinePoints[3], mTextPaint);
            canvas.drawLine(mGuideLinePoints[2], mGuideLinePoints[3], mGuideLinePoints[4], mGuideLinePoints[5], mTextPaint);
            canvas.drawLine(mGuideLinePoints[4], mGuideLinePoints[5], mGuideLinePoints[6], mGuideLinePoints[7], mTextPaint);
            canvas.drawLine(mGuideLinePoints[6], mGuideLinePoints[7], mGuideLinePoints[0], mGuideLinePoints[1], mTextPaint);
        }

        // 显示角度
        if (mAngleTextPoints != null && mAngleTextAlpha > 0) {
            int value;
            // Folds the angle into 0..90 degrees: -135 gives abs(-135 % 180) = 135, then 180 - 135
            // = 45; 270 gives 90 and stays 90.
            value = (int)Math.abs(mAngle % 180);
            if (value > 90) {
                value = 180 - value;
            }

            // Only the text size is restored afterwards. The colour and style are set again at the
            // next use.
            float originalSize = mTextPaint.getTextSize();

            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setColor(0xFF696969);
            mTextPaint.setTextSize(mAngleTextSize);
            mTextPaint.setAlpha(mAngleTextAlpha);
            canvas.drawText(value + "\u02da", mAngleTextPoints[0], mAngleTextPoints[1], mTextPaint);
            mTextPaint.setTextSize(originalSize);
        }

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector always sees every event. The gesture detector is skipped whenever the
        // rotation detector consumes the event, so a two-finger rotation does not also drag.
        mScaleGestureDetector.onTouchEvent(event);

        if (!mRotationGestureDetector.onTouchEvent(event)) {
            mGestureDetector.onTouchEvent(event);
        }

        // Returning true at the end keeps every touch inside this overlay instead of passing it to
        // the canvas beneath.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 用户点击手指时
                if (mTextInfoList == null || mTextInfoList.isEmpty()) {
                    // Shown on every touch-down while there is nothing to move.
                    ToastManager.getInstance(getContext()).show(R.string.please_enter_text);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动手指时
                final RectF guideRect = new RectF(mTextBounds);
                // Centres the bounds on the matrix origin, as updateGuideLine does, then maps them
                // into canvas coordinates.
                guideRect.offset(-guideRect.width() / 2, -guideRect.height() / 2);
                mMatrix.mapRect(guideRect);

                // The top in canvas units is scaled by mCanvasScale, shifted by the view matrix's
                // y translation and corrected by mViewScale. For example, top 10, scale 2, ty 50
                // and mViewScale 1 give 70, which hides a menu 80 px tall.
                final int topMenuHeight = mViewTopMenu.getHeight() - 1;

                final float[] values = new float[9];
                mViewMatrix.getValues(values);
                final float ty = values[Matrix.MTRANS_Y];

                // The input field is checked only when the menu did not slide in this event, so at
                // most one of the two moves per move event.
                if (mIsOpenedTopMenu && (guideRect.top * mCanvasScale + ty) * mViewScale <= topMenuHeight) {
                    final ViewPropertyAnimator animator = mViewTopMenu.animate();
                    animator.setDuration(150);
                    animator.translationY(-topMenuHeight).start();
                    mIsOpenedTopMenu = false;
                } else {
                    // Slides the input down by its own height once the frame's bottom reaches the
                    // input's top edge.
                    if (mIsOpenedEtInput && (guideRect.bottom * mCanvasScale + ty) * mViewScale >= mEtInput.getTop()) {
                        final ViewPropertyAnimator animator = mEtInput.animate();
                        animator.setDuration(150);
                        animator.translationY(mEtInput.getHeight()).start();
                        mIsOpenedEtInput = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 用户结束触摸时，不要保持手指移动时的样式
                // 没有break，需要执行和 ACTION_CANCEL 一样的操作
            case MotionEvent.ACTION_CANCEL:
                // 取消行为
                if (!mIsOpenedTopMenu) {
                    // Each hidden panel is slid back to translation 0 when the touch ends or is
                    // cancelled.
                    final ViewPropertyAnimator animator = mViewTopMenu.animate();
                    animator.setDuration(150);
                    animator.translationY(0).start();
                    mIsOpenedTopMenu = true;
                }
                if (!mIsOpenedEtInput) {
                    final ViewPropertyAnimator animator = mEtInput.animate();
                    animator.setDuration(150);
                    animator.translationY(0).start();
                    mIsOpenedEtInput = true;
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Multi-finger downs are left to the scale and rotation detectors.
        if (e.getPointerCount() > 1) {
            return false;
        }

        // Drops the first scroll delta so the text does not jump by the distance covered before
        // scrolling was detected.
        mIsFirstScroll = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 单击时
        // 隐藏输入键盘
        HardwareUtil.hideSoftInput(mEtInput);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mTextInfoList == null || mTextInfoList.isEmpty()) {
            return false;
        }

        // Moves are ignored while a second finger is down, so pinch and rotate do not also
        // translate.
        if (e2.getPointerCount() > 1) {
            return false;
        }

        if (mIsFirstScroll) {
            mIsFirstScroll = false;
            distanceX = 0;
            distanceY = 0;
        }

        // 移动文字
        mMatrix.postTranslate(-distanceX / (mCanvasScale * mViewScale), -distanceY / (mCanvasScale * mViewScale));

        // The translation above converts view pixels to canvas units. A 40 px drag to the right
        // gives distanceX -40, and with mCanvasScale 2 and mViewScale 1 the text moves +20.
        updateGuideLine();

        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onStartRotation(RotationGestureDetector rotationDetector) {
        // 旋转开始，显示角度文字
        if (mAngleTextAlphaAnimator != null) {
            // Cancelling a running fade keeps it from overwriting the alpha set just below.
            mAngleTextAlphaAnimator.cancel();
        }
        mAngleTextAlpha = 255;
        invalidate();
        return true;
    }

    @Override
    public boolean onRotation(float rotation, RotationGestureDetector rotationDetector) {
        // 旋转
        if (mTextInfoList == null || mTextInfoList.isEmpty()) {
            return false;
        }

        // 由于该方法执行太频繁，取每1°再执行旋转
        mSumAngle += rotation;
        // Accumulated rotation is applied in whole degrees: 0.6 then 0.7 sums to 1.3, so 1.0 is
        // applied and 0.3 is carried. -1.4 gives -1.0 and carries -0.4.
        if(Math.abs(mSumAngle) >= 1.0f) {

            float value = mSumAngle - (mSumAngle % 1.0f);
            mSumAngle -= value;
            mAngle -= value;

            mMatrix.getValues(mMatrixValues);
            // The pivot is mMatrix's translation point, which is where the centre of the text box
            // maps, so the text turns about its own centre.
            final float x = mMatrixValues[Matrix.MTRANS_X];
            final float y = mMatrixValues[Matrix.MTRANS_Y];

            // 旋转
            mMatrix.postRotate(-value, x, y);

            updateGuideLine();

            // 重绘
            invalidate();
        }

        return true;
    }

    @Override
    public boolean onEndRotation(RotationGestureDetector rotationDetector) {
        // 旋转结束，角度文字淡出
        if (mAngleTextAlphaAnimator != null) {
            mAngleTextAlphaAnimator.cancel();
        }
        // Fades the label from 255 to 0 over 600 ms, requesting a redraw on each animation frame.
        mAngleTextAlphaAnimator = ValueAnimator.ofInt(255, 0);
        mAngleTextAlphaAnimator.addUpdateListener(animation -> {
            mAngleTextAlpha = (Integer) animation.getAnimatedValue();
            ViewCompat.postInvalidateOnAnimation(this);
        });
        mAngleTextAlphaAnimator.setDuration(600);
        mAngleTextAlphaAnimator.start();

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mTextInfoList == null || mTextInfoList.isEmpty()) {
            return false;
        }

        // Scaling pivots on the translation point so the text's centre stays put. mScale
        // multiplies in the same factor.
        final float factor = detector.getScaleFactor();

        mScale *= factor;

        mMatrix.getValues(mMatrixValues);
        final float x = mMatrixValues[Matrix.MTRANS_X];
        final float y = mMatrixValues[Matrix.MTRANS_Y];

        mMatrix.postScale(factor, factor, x, y);

        updateGuideLine();

        invalidate();

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Fits the canvas rect into this view and records how much the fit has changed since the first
     * size. Example: a 1080x1920 view and a 1000x1000 rect give scale 1.08, a fitted size of
     * 1080x1080 and a translation of (0, 420).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final Rect rect = mPaintCanvasView.getViewRect();

        if (rect != null) {
            final float rectWidth = rect.width();
            final float rectHeight = rect.height();
            // Taking the smaller ratio keeps the whole canvas visible, letterboxing along the
            // other axis.
            final float canvasScale = Math.min(w / rectWidth, h / rectHeight);
            float width;
            float height;
            // The first fitted size becomes the reference. A later fit at 540x960 gives scale 0.54
            // and a fitted width of 540, so mViewScale becomes 0.5.
            if (-1 == oldCanvasWidth && -1 == oldCanvasHeight) {
                oldCanvasWidth = width = rectWidth * canvasScale;
                oldCanvasHeight = height = rectHeight * canvasScale;
            } else {
                width = rectWidth * canvasScale;
                height = rectHeight * canvasScale;
            }

            mViewScale = Math.min(width / oldCanvasWidth, height / oldCanvasHeight);

            mViewMatrix.reset();
            mViewMatrix.postScale(canvasScale, canvasScale);
            mViewMatrix.postTranslate(Math.abs(width - w) * 0.5f, Math.abs(height - h) * 0.5f);

            // mMatrix is created only once, starting at the canvas centre. Later size changes only
            // rebuild mViewMatrix.
            if (null == mMatrix) {
                mMatrix = new Matrix();
                mMatrix.postTranslate(rectWidth * 0.5f, rectHeight * 0.5f);

                float originalSize = mTextPaint.getTextSize();

                // Converts the pixel text size into canvas units with the first fit scale, so 60
                // px at scale 1.08 becomes about 55.6.
                mTextPaint.setTextSize(originalSize / canvasScale);
            }
        }
    }

    // 更新边框 [左上角->右上角->右下角->左下角] + 角度显示文字的锚点
    private void updateGuideLine() {
        // The gap is divided by mScale so that, after mMatrix scales it, the padding stays
        // constant. The box is shifted by half its size to centre it on the matrix origin.
        final float gap = mGuideLinePadding / mScale;
        final float px = mTextBounds.left - mTextBounds.width() / 2.0f;
        final float py = mTextBounds.top - mTextBounds.height() / 2.0f;
        final float pw = mTextBounds.width() + px;
        final float ph = mTextBounds.height() + py;

        // The corners start in text-local coordinates and are mapped through mMatrix, so they
        // follow the text's rotation, scale and position.
        mGuideLinePoints = new float[]{
                px - gap, py - gap,
                pw + gap, py - gap,
                pw + gap, ph + gap,
                px - gap, ph + gap};
        mMatrix.mapPoints(mGuideLinePoints);

        // The label anchor sits two gaps above the frame's top edge and goes through the same
        // mapping.
        mAngleTextPoints = new float[]{mTextBounds.left, py - gap * 2};
        mMatrix.mapPoints(mAngleTextPoints);
    }

    /**
     * Rebuilds the list and bounds from scratch. For empty input it returns with both empty,
     * before updateGuideLine, so onDraw shows no text or frame.
     */
    private void redrawText() {
        if (null == mTextInfoList) {
            mTextInfoList = new ArrayList<>();
        }
        mTextInfoList.clear();

        if (mTextBounds == null) {
            mTextBounds = new Rect();
        }
        mTextBounds.setEmpty();

        final String source = mEtInput.getText().toString();
        if (TextUtils.isEmpty(source)) {
            return;
        }

        // String.split drops trailing empty strings, so "a\n\n" gives one line and "\n" gives
        // none; hence the length check.
        final String[] lines = source.split("\n");
        if (lines.length == 0) {
            return;
        }

        final Rect bounds = new Rect();

        float maxLineWidth = 0;
        float startX = 0;
        float allHeight = 0;
        for (String line : lines) {
            // Each line is measured at the origin. The union collects the widest horizontal
            // extent, and the heights are summed separately.
            mTextPaint.getTextBounds(line, 0, line.length(), bounds);
            mTextBounds.union(bounds);

            allHeight += bounds.height();

            // The widest line sets the column width; its left side bearing becomes the starting x.
            if (bounds.width() > maxLineWidth) {
                maxLineWidth = bounds.width();
                startX = bounds.left;
            }
        }

        int strokeHeightSpace = 0;
        if (mIsStrokeMode) {
            // Stroke spacing, for a stroke width of 10: 10 + 2 = 12 extra between lines, and 5 + 2
            // = 7 on each side.
            strokeHeightSpace = (int) (mStrokeWidth + mStrokeWidth / 5);
        }
        // Gaps count lines minus one. Three 40-high lines with line space 8 and stroke gap 12 give
        // 120 + 16 + 24 = 160.
        allHeight += mLineSpace * (lines.length - 1) + strokeHeightSpace * (lines.length - 1);
        allHeight = Math.round(allHeight);

        int strokeWidthSpace = 0;
        if (mIsStrokeMode) {
            strokeWidthSpace = (int) (mStrokeWidth / 2 + mStrokeWidth / 5);
        }
        // The box is rebased to top 0 and grown by the side stroke margin on the right and bottom,
        // twice over to cover both sides.
        mTextBounds.set(mTextBounds.left, 0, mTextBounds.right + strokeWidthSpace * 2, (int) allHeight + strokeWidthSpace * 2);

        // The stroke margin offsets the content inside the enlarged box.
        startX += strokeWidthSpace;

        float startY = strokeWidthSpace;
        for (String line : lines) {
            // 单行的高度各不相同，需先取得最大宽度再计算每行的中心点位置
            mTextPaint.getTextBounds(line, 0, line.length(), bounds);

            // The paint is centre-aligned, so alignment only shifts each line's centre by half the
            // slack. With width 200 and a line of 120, LEFT gives -40, RIGHT gives +40 and CENTER
            // gives 0.
            float tempStartX = 0f;
            switch (mTextAlign) {
                case LEFT:
                    tempStartX = -((maxLineWidth - bounds.width()) / 2);
                    break;
                case RIGHT:
                    tempStartX = maxLineWidth - bounds.width() - ((maxLineWidth - bounds.width()) / 2);
                    break;
            }

            // 获取文本宽度的最大值，求开始位置(中心点)
            final float x = startX + (maxLineWidth / 2) + tempStartX;

            // 获取文本高度的最大值，求开始位置
            final float lineTop = bounds.top;     // 每行文字的top值，一般是负数
            // The top comes from this line's own glyph bounds, so a line without tall glyphs is
            // placed by where its ink starts rather than by the font's ascent.
            final float lineHeight = bounds.height(); // 该行文字的高度


            // baseline = 绘制坐标 - ascent
            // 获取一个baseline，用于绘制多行文字

            // 单行绘制的基线
            final float baseline = -mTextPaint.getFontMetrics().ascent
                    // 不同的语句块文字，baseline不会变化，导致文字时高时低，这里要控制文字统一在中间
                    - Math.abs(mTextPaint.getFontMetrics().ascent - Math.min(lineTop, bounds.top))
                    + startY;

            //每行文字的高度以及行间距
            startY += lineHeight + mLineSpace + strokeHeightSpace;

            // When the glyph top lies below the ascent, the baseline reduces to startY - top,
            // placing the ink top at startY. An ascent of -56 and a top of -42 give a baseline of
            // startY + 42. startY then advances by the same height plus gaps that allHeight
            // summed.
            mTextInfoList.add(new StackItemText.TextInfo(line, x, baseline));
        }

        // 更新边框
        updateGuideLine();

        // 重绘
        invalidate();
    }

    /**
     * Opens a fresh picker seeded with the current text or stroke colour. Any picker still open is
     * dismissed first, and the flag decides which colour the result replaces.
     */
    private void showColorPickerDialog(final boolean isSetTextColor) {
        if (null != mColorPickerPopup) {
            mColorPickerPopup.dismiss();
        }
        mColorPickerPopup = new ColorPickerPopup(getContext(), isSetTextColor ? mTextColor : mStrokeColor, new ColorPickerPopup.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (isSetTextColor) {
                    mTextColor = color;
                    mViewTextColor.setBackgroundColor(color);
                } else {
                    mStrokeColor = color;
                    mBtnStrokeColor.setBackground(new CircleBackgroundDrawable(getResources().getDimensionPixelSize(R.dimen.y90), color, getResources().getDimensionPixelSize(R.dimen.dp_2)));
                }

                // 重绘
                invalidate();
            }
        });
        mColorPickerPopup.show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interface
    ///////////////////////////////////////////////////////////////////////////

    public interface OnActionAddTextListener {
        /**
         * The stackItemText argument is null when the user pressed back, and a new item otherwise.
         */
        void onActionAddedText(AddTextView view, StackItemText stackItemText);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Class
    ///////////////////////////////////////////////////////////////////////////


    private class MenuListAdapter extends BaseAdapter {
        /**
         * The order of these strings fixes the positions that onItemClick maps to horizontal and
         * vertical flip.
         */
        private ArrayList<String> mMenuList;

        public MenuListAdapter(Context context) {
            mMenuList = new ArrayList<>();
            mMenuList.add(context.getResources().getString(R.string.flip_h));
            mMenuList.add(context.getResources().getString(R.string.flip_v));
        }
        @Override
        public int getCount() {
            // Always 2 here, since the constructor fills the list.
            return null == mMenuList ? 0 : mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get padding, a single line, black text and a pixel text size once. Recycled
            // rows only have their text replaced.
            if (null == convertView) {
                TextView textView = new TextView(parent.getContext());
                convertView = textView;

                Resources res = getResources();
                int dimen = res.getDimensionPixelOffset(R.dimen.x20);
                convertView.setPadding(dimen, dimen, dimen, dimen);

                ((TextView)convertView).setSingleLine(true);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.y45));
            }

            ((TextView)convertView).setText(mMenuList.get(position));
            return convertView;
        }
    }
}
