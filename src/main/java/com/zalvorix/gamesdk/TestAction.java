/*
 * Replays queued touch actions on the app's own window and marks each touch point with a red
 * circle. Init creates the lists, the overlay view and the worker thread. AddTestOption queues
 * actions, and the worker takes them oldest first. For each action it can poll Unity with
 * CheckAction messages until CheckSuccess reports the matching uid, then injects one MotionEvent
 * through Instrumentation and sleeps for the action's wait time. Finished Option objects go to a
 * pool that AddTestOption reuses. doingId and receivedId are volatile because CheckSuccess can set
 * receivedId from a thread other than the worker, while the worker loops reading it.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestAction {
    private static TestAction instance;

    private int nowAllotId = 0;
    private volatile int doingId = -1;
    /**
     * Starts at -2 and is reset to -2 after each check, so it cannot equal doingId (-1 when idle,
     * or a positive uid) until CheckSuccess delivers a uid.
     */
    private volatile int receivedId = -2;
    private Instrumentation inst;
    private List<Option> list;
    private List<Option> listCachePool;
    private PosView view;
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {

            while (true) {
                // While the queue is empty, the overlay is repainted every 100 ms so the marker
                // disappears once its 1500 ms window has passed.
                if(list.isEmpty())
                {
                    try {
                        Thread.sleep(100);
                        view.postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Only this worker removes from list, and AddTestOption appends, so get(0)
                // followed by remove(0) takes the oldest queued option.
                Option optionObj = list.get(0);
                list.remove(0);

                doingId = optionObj.uid;

                // Poll Unity until it confirms the check for this option
                if(optionObj.checkTime > 0 && !optionObj.checkPath.isEmpty())
                {
                    // Each pass sends first and then sleeps. With checkTime 500, a confirmation
                    // that arrives at 1.2 s is seen after the third send, at 1.5 s. The message
                    // joins checkPath and uid with '+', and the loop ends only when CheckSuccess
                    // has set receivedId to that uid.
                    do{
                        try {
                            UnityPlayer.UnitySendMessage("[TestAction]", "CheckAction", optionObj.checkPath + "+" + optionObj.uid);
                            Thread.sleep(optionObj.checkTime);
                            view.postInvalidate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }while (receivedId != doingId);
                }

                // uids only grow, so a late CheckSuccess for an earlier uid can never satisfy the
                // check of a later option.
                doingId = -1;
                receivedId = -2;

                view.SetPos(optionObj.x, optionObj.y);
                view.postInvalidate();

                // actId is used as the MotionEvent action, so a tap needs separate DOWN and UP
                // options. sendPointerSync cannot run on the main thread, which is why this worker
                // sends the events.
                final MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), optionObj.actId, optionObj.x, optionObj.y, 0);
                inst.sendPointerSync(event);

                // The Option goes back to the pool only after its fields were last read;
                // AddTestOption overwrites every field before queuing it again.
                listCachePool.add(optionObj);

                event.recycle();

                if(optionObj.waitTime > 0)
                {
                    try {
                        Thread.sleep(optionObj.waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    });

    public class Option
    {
        public int uid;
        public int actId;
        public String checkPath;
        public int checkTime;
        public int waitTime;
        public float x;
        public float y;
    }

    public static TestAction GetInstance()
    {
        if(instance == null)
        {
            instance = new TestAction();
        }
        return instance;
    }

    public void Init(final Activity activity)
    {
        // A non-null list marks Init as done, so repeat calls do nothing. AddTestOption must not
        // be called before Init, since both lists are created here.
        if(list != null)
        {
            return;
        }

        this.list = Collections.synchronizedList(new ArrayList<Option>());
        this.listCachePool = Collections.synchronizedList(new ArrayList<Option>());
        this.inst = new Instrumentation();

        // The view is created and attached on the UI thread, and the worker starts only after
        // that, so view is set before the worker first calls postInvalidate.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view = new PosView(activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                activity.addContentView(view, layoutParams);
                thread.start();
            }
        });
    }

    public void AddTestOption(int actId, String checkPath, int checkTime, int waitTime, float x, float y)
    {
        Option option;
        if(listCachePool.isEmpty())
        {
            option = new Option();
        }else{
            option = listCachePool.get(0);
            listCachePool.remove(0);
        }

        // uids start at 1 and rise with each call, so they never collide with the -1 and -2
        // sentinels.
        option.uid = ++nowAllotId;
        option.actId = actId;
        option.x = x;
        option.y = y;
        option.checkPath = checkPath;
        option.checkTime = checkTime;
        option.waitTime = waitTime;

        list.add(option);
    }

    public void CheckSuccess(int uid)
    {
        receivedId = uid;
    }

    public class PosView extends View {
        private Paint paint = new Paint();
        private float posX;
        private float posY;
        private long showTime;

        public PosView(Context context) {
            super(context);
            this.setClickable(false);

            // ARGB with alpha 0x88 gives a half-transparent red marker.
            paint.setColor(0x88FF0000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The circle has a 30-pixel radius and is drawn only within 1500 ms of the last
            // SetPos; later repaints from the worker leave the view blank.
            if(System.currentTimeMillis() - showTime < 1500)
                canvas.drawCircle(posX, posY, 30, paint);
        }

        /**
         * Called from the worker thread, which then calls postInvalidate so the new position is
         * drawn on the UI thread.
         */
        public void SetPos(float x, float y)
        {
            posX = x;
            posY = y;
            showTime = System.currentTimeMillis();
        }
    }
}
