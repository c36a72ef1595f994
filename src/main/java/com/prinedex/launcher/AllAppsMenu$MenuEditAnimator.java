/*
 * Time-driven wobble for menu items. start(pos) sets up a motion for this animator's type, keyed
 * to the item's position, and each applyToCanvas call then reads the animation clock to change the
 * canvas around the item's rect. Type 0 rotates back and forth, type 3 pulses the scale, and the
 * other types shift the canvas by up to amplitude pixels along a cosine/sine path. State 1 means
 * running and state 2 means stopped. Every start path sets state 1, rotation and scale reverse at
 * the end of each leg, and the motion never ends by itself, so it runs until stop().
 */
package com.prinedex.launcher;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;

class AllAppsMenu$MenuEditAnimator
{
  static int defaultType = 1;
  static int duration = 150;

  static int amplitude = 1;
  static float pi = 3.1415927F;
  private int type;
  private int animDuration = duration;

  private long startTime = 0L;
  private int state = 2;
  private float startValue = -3.0F;
  private float endValue = 3.0F;

  AllAppsMenu$MenuEditAnimator(int type) { this.type = type; }

  AllAppsMenu$MenuEditAnimator()
  {
    this(defaultType);
  }

  void start(int pos) {
    if (this.type == 3) {
      startScale(duration + 100, 0);
    } else if (this.type == 0) {
      // The sign is +1 for odd positions and -1 for even ones, so neighbouring items swing in
      // opposite directions (pos 3 gives 3%2*2-1 = 1). Starts are staggered by 10 ms per position.
      int sign = pos % 2 * 2 - 1;
      startRange(-3.0F * sign, 3.0F * sign, duration, 10 * pos);
    }
    else if (this.type == 1) {
      // The offset alternates sign with position parity and grows with pos. For pos 2 it is
      // -(150/1.3≈115.4)*2 ≈ -230 ms, so the start lies in the past and the motion begins partway
      // through its cycle.
      startTimer(duration, (int)((pos % 2 * 2 - 1) * (duration / 1.3F) * pos));
    }
    else
    {
      // Other types stagger each start by duration/10 = 15 ms per position.
      startTimer(duration, duration / 10 * pos);
    }
  }

  private void startRange(float startValue, float endValue, int duration, int offset) {
    this.startTime = (AnimationUtils.currentAnimationTimeMillis() + offset);
    this.state = 1;
    this.animDuration = duration;
    this.startValue = startValue;
    this.endValue = endValue;
  }

  /**
   * Leaves startValue and endValue as they were; only the rotation and scale paths read them.
   */
  private void startTimer(int duration, int offset) {
    this.startTime = (AnimationUtils.currentAnimationTimeMillis() + offset);
    this.state = 1;
    this.animDuration = duration;
  }

  private void startScale(int duration, int offset) {
    this.startTime = (AnimationUtils.currentAnimationTimeMillis() + offset);
    this.state = 1;
    this.animDuration = duration;
    this.startValue = 1.0F;
    this.endValue = 0.95F;
  }

  void applyToCanvas(Canvas canvas, Rect view) {
    int translateX;
    int translateY;
    if (this.type == 3) {
      int width = view.right - view.left;
      int height = view.bottom - view.top;
      float scale = currentScale();
      canvas.scale(scale, scale, view.left + width / 2, view.top + height / 2);
    }
    else if (this.type == 0) {
      int width = view.right - view.left;
      int height = view.bottom - view.top;
      canvas.rotate(currentRotation(), view.left + width / 2, view.top + height / 2);
    }
    else {
      double value;
      if (this.state == 1) {
        double time = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
        // Time is not clamped, so it can be negative before startTime. The phase advances by pi
        // per animDuration, so type 1 steps between the corners (±amplitude, ±amplitude) every
        // half duration, which is 75 ms at the default 150 ms.
        value = pi * (time / this.animDuration);
        if (this.type == 1) {
          translateX = (int)Math.signum(Math.cos(value)) * amplitude;
          translateY = (int)Math.signum(Math.sin(value)) * amplitude;
        } else {
          translateX = (int)(Math.cos(value) * amplitude);
          translateY = (int)(Math.sin(value) * amplitude);
        }
        canvas.translate(translateX, translateY);
      }
    }
  }

  private float currentRotation() {
    float angle = 0.0F;
    if (this.state == 1) {
      long now = AnimationUtils.currentAnimationTimeMillis();
      if (now >= this.startTime) {
        // Progress is linear from startValue to endValue. Halfway through a 150 ms leg from -3 to
        // 3 gives 0 degrees. Before a staggered startTime the angle stays 0.
        float progress = (float)(now - this.startTime) / this.animDuration;
        boolean done = progress >= 1.0F;
        if (done) {
          progress = 1.0F;
        }
        angle = this.startValue + progress * (this.endValue - this.startValue);
        if (done) {
          // swing back the other way
          this.startTime = now;
          this.startValue = (-this.startValue);
          this.endValue = (-this.endValue);
        }
      }
    }
    return angle;
  }

  private float currentScale() {
    float scale = 1.0F;
    if (this.state == 1) {
      long now = AnimationUtils.currentAnimationTimeMillis();
      if (now >= this.startTime) {
        float progress = (float)(now - this.startTime) / this.animDuration;
        boolean done = progress >= 1.0F;
        if (done) {
          progress = 1.0F;
        }
        scale = this.startValue + progress * (this.endValue - this.startValue);
        // Swapping the ends makes the scale swing 1.0→0.95→1.0, with each leg lasting animDuration
        // (250 ms when set by start()).
        if (done) {
          this.startTime = now;
          float temp = this.startValue;
          this.startValue = this.endValue;
          this.endValue = temp;
        }
      }
    }
    return scale;
  }

  boolean isStopped() {
    return this.state == 2;
  }

  void stop() {
    this.state = 2;
  }
}
