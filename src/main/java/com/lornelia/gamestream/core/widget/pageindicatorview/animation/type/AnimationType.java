package com.lornelia.gamestream.core.widget.pageindicatorview.animation.type;

/**
 * How the selected dot of a PageIndicatorView moves: NONE jumps to the new page, SLIDE follows the swipe.
 */
public enum AnimationType {
    NONE, SLIDE
}
