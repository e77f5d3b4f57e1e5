/*
 * Scores how well a w-by-h item fits a free rectangle by the space left over: best is the smaller
 * leftover side, worst is the larger one, and isSet is false when the item does not fit. The
 * compare methods keep the lower score, comparing best first and using worst as the tie-break.
 * Repeated calls over candidate rectangles therefore leave the tightest fit.
 */
package com.welvoto.support.texturespacking;

public class TexturePackerHeuristicResult {
    public boolean isSet;
    public int best;
    public int worst;

    public TexturePackerHeuristicResult(int best, int worst, boolean isSet) {
        this.best = best;
        this.worst = worst;
        this.isSet = isSet;
    }

    public void exchange(TexturePackerHeuristicResult with) {
        this.isSet = with.isSet;
        this.best = with.best;
        this.worst = with.worst;
    }

    public void calcInsertDelta(int w, int h, TexturePackerRectangle rect) {
        if (w > rect.width || h > rect.height) {
            isSet = false;
        } else {
            isSet = true;
            // For example, a 30x20 item in a 50x25 rectangle leaves 20 and 5, so best is 5 and
            // worst is 20.
            best = Math.min(rect.width - w, rect.height - h);
            worst = Math.max(rect.width - w, rect.height - h);
        }
    }

    /**
     * Returns true only when the item fits and its score replaces the current one.
     */
    public boolean calcInsertDeltaWithExchangeTry(int w, int h, TexturePackerRectangle rect) {
        if (w > rect.width || h > rect.height) {
            return false;
        }
        return compareDeltasWithExchange(true, Math.min(rect.width - w, rect.height - h), Math.max(rect.width - w, rect.height - h));
    }

    public boolean compareDeltasWithExchange(TexturePackerHeuristicResult other) {
        return compareDeltasWithExchange(other.isSet, other.best, other.worst);
    }

    public boolean compareDeltasWithExchange(boolean otherIsSet, int otherBest, int otherWorst) {
        boolean exchangeHappen = false;
        // An unset result never wins. On a full tie the current values are kept and false is
        // returned.
        if (isSet || otherIsSet) {
            if (!isSet) {
                isSet = true;
                best = otherBest;
                worst = otherWorst;
                exchangeHappen = true;
            } else if (otherIsSet) {
                if (otherBest < best) {
                    isSet = true;
                    best = otherBest;
                    worst = otherWorst;
                    exchangeHappen = true;
                } else if (best < otherBest) {

                } else {// best == otherBest
                    if (otherWorst < worst) {
                        isSet = true;
                        best = otherBest;
                        worst = otherWorst;
                        exchangeHappen = true;
                    } else if (worst < otherWorst) {

                    } else {// worst == otherWorst

                    }
                }
            }
        } else {// not isSet && not otherIsSet - skip

        }
        return exchangeHappen;
    }
}
