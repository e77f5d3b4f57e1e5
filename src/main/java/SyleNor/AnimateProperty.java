package SyleNor;

import Engine.Mystery;

/**
 * An integer value moved toward a goal on each call, either at a step rate (animate) or over a
 * fixed duration (animateFixTime).
 */
public class AnimateProperty
{
  public int needValue;

  public int value;

  public long animationTime;
  /** Изначальное значение с которого нужно начинать анимацию */
  public int fromValue;
  /** Целевое значение к которому.должна прийти анимация */
  public int targetValue;
  /** Сколько уже времени вышло с начала анимации */
  public long accumTime;
  public boolean fastAnimate;


  public void initAnimation(int fromValue, int toValue, long period)
  {
    this.fromValue = fromValue;
    this.value = fromValue;
    // targetValue stays at fromValue, so the next animateFixTime call sees a change and restarts
    // from fromValue.
    this.targetValue = fromValue;
    this.needValue = toValue;
    this.animationTime = period;
  }


  public void copyTo(AnimateProperty ap)
  {
    ap.value = value;
    ap.needValue = needValue;
    ap.animationTime = animationTime;
    ap.fromValue = fromValue;
    ap.targetValue = targetValue;
    ap.accumTime = accumTime;
    ap.fastAnimate = fastAnimate;
  }


  public long getLeftTimeForFixTime()
  {
    return animationTime - accumTime;
  }


  public void clearAnimation(int val)
  {
    value = val;
    needValue = val;
    fromValue = val;
    targetValue = val;
  }


  public boolean animate(boolean fast)
  {
    return animate(needValue, fast, animationTime);
  }


  /**
   * Пошагово приближает value к needV.
   * speedTimeForOnePixel - время на изменение на одну единицу, умноженное на 100.
   */
  public boolean animate(int needV, boolean fast, long speedTimeForOnePixel)
  {
    boolean ret = false;
    if (value != needV)
    {
      if (fast || fastAnimate)
      {
        value = needV;
        ret = true;
      } else
      {
        // Time is counted ×100. With FrameTimeI 20 and speedTimeForOnePixel 500, each frame adds
        // 2000 and moves value by 4 units with no remainder.
        accumTime += Mystery.FrameTimeI * 100L;
        if (speedTimeForOnePixel > 0 && accumTime >= speedTimeForOnePixel)
        {
          long diff = accumTime / speedTimeForOnePixel;
          // The remainder carries over, so the rate stays even across frames.
          accumTime = accumTime % speedTimeForOnePixel;
          if (needV > value)
          {
            value += Math.min(needV - value, diff);
          } else
          {
            value -= Math.min(value - needV, diff);
          }
          if (needV == value)
          {
            accumTime = 0;
          }
          ret = true;
        }
      }
    }
    // fastAnimate is a one-shot request that is cleared after every call, whether it was used or
    // not.
    fastAnimate = false;
    return ret;
  }


  public boolean animateFixTime(boolean fast)
  {
    return animateFixTime(needValue, fast, animationTime);
  }


  /**
   * Позволяет анимировать переключение с текущего значения к нужному.
   * Анимация начинается после изменения атрибута needValue.
   * 
   * Если needValue изменился, а предыдущая анимация еще не закончилась,
   * то анимация начнется заново с текущего значения и придет к новому значению
   * needValue за timeForFullAnimation.
   * 
   * @param needV Нужное значение атрибута
   * @param fast Если true то приведет сразу к нужному значению
   * @param timeForFullAnimation Время за которое новое значение атрибута будет достигнуто
   * @return true если параметр изменился
   */
  public boolean animateFixTime(int needV, boolean fast, long timeForFullAnimation)
  {
    boolean ret = false;
    if (needV != targetValue)
    {
      fromValue = value;
      targetValue = needV;
      // After the add below, accumTime is 0, so the full duration is counted from this frame.
      accumTime = -Mystery.FrameTimeI;//Необходимо для немедленного начала анимации
    }
    if (value != targetValue)
    {
      if (fast || fastAnimate)
      {
        value = targetValue;
        ret = true;
      } else
      {
        accumTime += Mystery.FrameTimeI;//Mystery.FrameTimeI - Предполагается что анимация вызывается каждый кадр
        if (timeForFullAnimation <= 0)
        {
          // Avoids division by zero. The value jumps to the target once accumTime is positive.
          timeForFullAnimation = 1;
        }
        if (accumTime > timeForFullAnimation)
        {
          // The clamp makes the result land exactly on targetValue and never go past it.
          accumTime = timeForFullAnimation;
        }
        // From 0 to 100 over 300 with accumTime 150 gives 50. The product is computed as a long
        // before dividing.
        int newValue = (int) ((targetValue - fromValue) * accumTime / timeForFullAnimation + fromValue);
        if (value != newValue)
        {
          ret = true;
          value = newValue;
        }
      }
    }
    fastAnimate = false;
    return ret;
  }
}
