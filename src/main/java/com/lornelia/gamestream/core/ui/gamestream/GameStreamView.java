package com.lornelia.gamestream.core.ui.gamestream;

import com.lornelia.base.BaseView;
import com.lornelia.gamestream.core.widget.CustomMarqueTextView;
import com.lornelia.gamestream.core.widget.NetworkSpeedView;
import com.lornelia.gamestream.core.widget.StreamView;

/**
 * What the stream screen offers its StreamSessionController. The controller calls these from connection threads
 * as well, so each implementation posts its view work to the UI thread.
 */
public interface GameStreamView extends BaseView {

    StreamView getStreamView();

    NetworkSpeedView getNetSpeedView();

    CustomMarqueTextView getCMTView();

    /** Shows the connecting overlay. */
    void showLoadingView();

    /** Hides the connecting overlay. */
    void hideLoadingView();

    /** The connection stage log shown on the connecting overlay. */
    void setStartConnectedInfo(String info);

    /** Latest measured network delay in ms. */
    void setNetDelay(int delay);

    /** Shows a notice banner at the top of the stream. */
    void showNotifyMsg(String msg);
}
