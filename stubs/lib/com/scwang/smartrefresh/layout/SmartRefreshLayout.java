// Stand-in for the SmartRefreshLayout library's SmartRefreshLayout: a layout around one content view.
// Pulling down when the content is at its top moves it down by the drag rate times the finger's
// distance and reveals the header; released past the header's height it stays open and calls the
// OnRefreshListener until finishRefresh. Pulling up at the content's end does the same with the
// footer and the OnLoadMoreListener (while load more is enabled) until finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private float dragRate = 0.5f;
    private float headerHeight = 60, footerHeight = 60;
    /**
     * With no header or footer set, this stub shows none. The library creates a default header and
     * footer when none is given.
     */
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private int state = IDLE;
    private final int touchSlop;
    private float downY, offset;
    private int direction;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragRate(float rate) {
        this.dragRate = rate;
    }

    /** In dp. */
    public void setHeaderHeight(float heightDp) {
        this.headerHeight = heightDp;
        if (header != null) {
            header.getLayoutParams().height = px(headerHeight);
            moveTo(offset);
        }
    }

    /** In dp. */
    public void setFooterHeight(float heightDp) {
        this.footerHeight = heightDp;
        if (footer != null) {
            footer.getLayoutParams().height = px(footerHeight);
            moveTo(offset);
        }
    }

    public void setRefreshHeader(ClassicsHeader header) {
        removeView(this.header);
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, px(headerHeight), Gravity.TOP));
        moveTo(offset);
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        removeView(this.footer);
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, px(footerHeight), Gravity.BOTTOM));
        moveTo(offset);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
    }

    public void finishRefresh(boolean success) {
        if (state == REFRESHING) {
            state = IDLE;
            if (header != null) {
                header.setText(success ? "刷新完成" : "刷新失败");
            }
            // The stub jumps the content straight back to zero. The library animates it back to
            // its place.
            moveTo(0);
        }
    }

    public void finishLoadMore(boolean success) {
        if (state == LOADING) {
            state = IDLE;
            if (footer != null) {
                footer.setText(success ? "加载完成" : "加载失败");
            }
            moveTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            direction = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE) {
            float dy = ev.getY() - downY;
            View content = content();
            if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                direction = 1;
                return true;
            }
            // Here loading more starts only from a pull past the footer. By default the library
            // also starts it on its own when the content scrolls to its end.
            if (dy < -touchSlop && enableLoadMore && (content == null || !content.canScrollVertically(1))) {
                direction = -1;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != IDLE) {
                    return true;
                }
                float dy = ev.getY() - downY;
                if (direction == 0 && Math.abs(dy) > touchSlop) {
                    direction = dy > 0 ? 1 : -1;
                }
                if (direction == 1) {
                    // The pull here follows the finger without limit. The library damps it and
                    // caps it at a multiple of the header height.
                    moveTo(Math.max(0, dy * dragRate));
                    if (header != null) {
                        header.setText(offset >= px(headerHeight) ? "释放立即刷新" : "下拉可以刷新");
                    }
                } else if (direction == -1 && enableLoadMore) {
                    moveTo(Math.min(0, dy * dragRate));
                    if (footer != null) {
                        footer.setText(-offset >= px(footerHeight) ? "释放立即加载" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != IDLE) {
                    return true;
                }
                if (offset > 0 && offset >= px(headerHeight)) {
                    state = REFRESHING;
                    moveTo(px(headerHeight));
                    if (header != null) {
                        header.setText("正在刷新...");
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (offset < 0 && -offset >= px(footerHeight) && enableLoadMore) {
                    state = LOADING;
                    moveTo(-px(footerHeight));
                    if (footer != null) {
                        footer.setText("正在加载...");
                    }
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore(this);
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - px(headerHeight));
        }
        if (footer != null) {
            footer.setTranslationY(px(footerHeight) + offset);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private int px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
