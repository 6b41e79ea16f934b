/*
 * Draws outlined text by keeping a second TextView, borderText, that mirrors this view's text,
 * layout params, measure and layout, and paints its glyphs as a black stroke 4 pixels wide.
 * onMeasure copies the text across, onLayout gives the outline view the same bounds, and onDraw
 * paints the outline first so the white fill from super.onDraw lands on top of it.
 */
package com.unity3d.hookplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {
    /**
     * The outline twin has no parent here, so this class measures, lays it out and draws it itself
     * through the overrides below.
     */
    public TextView borderText = null;

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        borderText = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        borderText = new TextView(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Gravity is copied only once, at construction, so a later setGravity on this view does not
     * reach the outline.
     */
    public void init() {
        setTextColor(Color.WHITE);//设置字体颜色
        //获取描边的Textview的画笔，设置其描边宽度，颜色等属性
        TextPaint paint = borderText.getPaint();
        paint.setStrokeWidth(4); //描边宽度
        paint.setStyle(Paint.Style.STROKE); //描边风格
        borderText.setTextColor(Color.BLACK); //描边颜色
        borderText.setGravity(getGravity()); //对齐方式一致
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
       super.setLayoutParams(params);
       borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence borderContent = borderText.getText();
        // Text is synced during measure because the outline view gets no other hook; equals
        // compares contents, so unchanged text skips the extra invalidate.
        if (borderContent == null || !borderContent.equals(getText())){
            borderText.setText(getText()); //同步文字
            postInvalidate(); //得想办法，进行重新绘制
            // 否则， 描边TextView显示的内容没有让它重新onDraw()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left,top,right,bottom);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the stroke is centred on each glyph edge, so drawing the fill over it
        // hides the inner half and leaves the outer half as the border.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
