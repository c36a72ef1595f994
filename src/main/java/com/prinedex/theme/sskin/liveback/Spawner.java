/*
 * Creates one particle per run and adds it to the effect's owner when one is set. It then reposts
 * itself after the effect's duration, so spawning repeats until ParticleEffect.stop removes the
 * callback.
 */
package com.prinedex.theme.sskin.liveback;

import android.os.Handler;

class Spawner implements Runnable {
	private ParticleEffect effect;
	final ParticleEffect owner;
	
	public Spawner(ParticleEffect owner, ParticleEffect effect) {
		this.owner = owner;
		this.effect = effect;
	}

	@Override
	public void run() {
		Particle p = (Particle) effect.createParticle();
		if (owner.owner != null)
			owner.owner.addElement(p, true);

		long interval = effect.getDuration();
		if (interval > 0) {
			if (owner.handler2 == null)
				owner.handler2 = new Handler();
			owner.handler2.postDelayed(this, interval);
		}
	}
}
