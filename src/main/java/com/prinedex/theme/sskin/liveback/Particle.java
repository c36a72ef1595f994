/*
 * One pooled particle of a ParticleEffect. reset draws a random speed, angle, start point and
 * target from the effect's ranges. onShow moves the particle one step along the effect's
 * direction, and once the particle passes its target it passes itself to addPendingElement on the
 * effect's owner. onDetach returns it to the effect's pool.
 */
package com.prinedex.theme.sskin.liveback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

class Particle extends LiveBackElement {
	
	private Point	target;
	/**
	 * Per-axis speed from the random speed and angle; decayX and decayY are the steps actually
	 * applied, scaled by speedRatio.
	 */
	private int		velocityX;
	private int		velocityY;
	private int		decayX;
	private int		decayY;
	/**
	 * The speedRatio the decay values were last computed for; onShow recomputes them when the
	 * effect's ratio changes.
	 */
	private float	speedScale;
	
	protected ParticleEffect	effect;
	
	Particle(ParticleEffect element) {
		target = new Point();
		
		this.owner = element;
		effect = element;
		
		width = element.image.getIntrinsicWidth();
		height = element.image.getIntrinsicHeight();
	}
	
	@Override
	public void onAttach() {
	}
	
	@Override
	public void onDetach() {
		ParticleEffect.recycle(this);
	}
	
	@Override
	public void onShow() {
		
		// Example: velocityX 10 and speedRatio 0.3 give a decayX of 10-3 = 7 pixels per step.
		if(speedScale != owner.speedRatio) {
			decayX = velocityX - (int)(velocityX*owner.speedRatio);
			decayY = velocityY - (int)(velocityY*owner.speedRatio);
			speedScale = owner.speedRatio;
		}
		
		int x,y;
		
		// 0 moves down, 1 up, 2 right and 3 left; the effect's touch drift is added on the other
		// axis.
		switch(effect.direction) {
		case 0:
			y = position.y+decayY;
			// Crossing the target ends the particle instead of moving it past the target.
			if(y > target.y) {
				owner.owner.addPendingElement(this, true);
			}else {
				position.y = y;
				position.x += decayX+effect.touchX;
			}
			break;
			
		case 1:
			y = position.y-decayY;
			if(y < target.y) {
				owner.owner.addPendingElement(this, true);
			}else {
				position.y = y;
				position.x += decayX+effect.touchX;
			}
			break;
			
		case 2:
			x = position.x+decayX;
			if(x > target.x) {
				owner.owner.addPendingElement(this, true);
			}else {
				position.x = x;
				position.y += decayY+effect.touchY;
			}
			break;
			
		case 3:
			x = position.x-decayX;
			if(x < target.x) {
				owner.owner.addPendingElement(this, true);
			}else {
				position.x = x;
				position.y += decayY+effect.touchY;
			}
			break;
		}
	}
	
	@Override
	public void onHide() {
	}
	
	@Override
	public void onRelease() {
	}
	
	/**
	 * Call this method when obtaining Particle instance from pool 
	 * @param p the object from which particle is derived
	 */
	public void reset(ParticleEffect p) {
		this.owner = p;
		effect = p;
		this.width = p.image.getIntrinsicWidth();
		this.height = p.image.getIntrinsicHeight();
		
		this.speedScale = p.speedRatio;
		
		// speed
		int speed = p.minSpeed+(int)(Math.random()*(p.maxSpeed-p.minSpeed));
		
		// angle
		float angle = p.minAngle+(int)(Math.random()*(p.maxAngle-p.minAngle));
		// Angles are in degrees. For vertical directions an angle of 0 gives velocityX 0 and
		// velocityY equal to the speed; for horizontal directions the roles swap.
		double dang = (double)angle*(Math.PI/180.0f);
		
		switch(p.direction) {
		case 0:
		case 1:
			this.velocityX = (int)(speed*Math.sin(dang));
			this.velocityY = (int)(speed*Math.cos(dang));
			
			this.decayX = this.velocityX-(int)(this.velocityX*owner.speedRatio);
			this.decayY = this.velocityY-(int)(this.velocityY*owner.speedRatio);
			
			break;
		case 2:
		case 3:
			this.velocityX = (int)(speed*Math.cos(dang));
			this.velocityY = (int)(speed*Math.sin(dang));
			
			this.decayX = this.velocityX-(int)(this.velocityX*owner.speedRatio);
			this.decayY = this.velocityY-(int)(this.velocityY*owner.speedRatio);
			
			break;
		}
		
		// position
		int minX, maxX, minY, maxY;
		
		// Percent bounds are taken of the screen size from the effect's owner: a startMinX of 25%
		// on an 800-pixel width gives 200.
		int w = p.owner.getScreenWidth();
		int h = p.owner.getScreenHeight();
		
		if(p.startMinXIsPercent==true)
			minX = (int) ((p.startMinX/100f)*w);
		else
			minX = p.startMinX;
		
		if(p.startMaxXIsPercent==true)
			maxX = (int)((p.startMaxX/100f)*w);
		else
			maxX = p.startMaxX;
		
		if(p.startMinYIsPercent==true)
			minY = (int)((p.startMinY/100f)*h);
		else
			minY = p.startMinY;
		
		if(p.startMaxYIsPercent==true)
			maxY = (int)((p.startMaxY/100f)*h);
		else
			maxY = p.startMaxY;
		
		// A random point in the start box, with the lower bound inclusive and the upper exclusive
		// when max exceeds min.
		this.position.x = minX+(int)(Math.random()*(maxX-minX));
		this.position.y = minY+(int)(Math.random()*(maxY-minY));
		
		// target position
		if(p.endMinXIsPercent==true)
			minX = (int)((p.endMinX/100f)*w);
		else
			minX = p.endMinX;
		
		if(p.endMaxXIsPercent==true)
			maxX = (int)((p.endMaxX/100f)*w);
		else
			maxX = p.endMaxX;
		
		if(p.endMinYIsPercent==true)
			minY = (int)((p.endMinY/100f)*h);
		else
			minY = p.endMinY;
		
		if(p.endMaxYIsPercent==true)
			maxY = (int)((p.endMaxY/100f)*h);
		else
			maxY = p.endMaxY;
		
		this.target.x = minX+(int)(Math.random()*(maxX-minX));
		this.target.y = minY+(int)(Math.random()*(maxY-minY));
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		effect.drawImage(canvas, paint, position.x, position.y);
	}
}
