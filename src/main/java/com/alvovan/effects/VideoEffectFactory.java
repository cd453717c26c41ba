/*
 * Maps an effect's display name to a newly constructed effect through an exact, case-sensitive
 * string comparison. Each call builds a new object, so effects share no state through the factory.
 * Unknown names are logged as errors and yield null, and a null name throws NullPointerException
 * at the first equals call. For every effect class whose code appears here, the key equals the
 * string its getName returns, so a name read back from such an effect recreates the same type.
 */
package com.alvovan.effects;

import com.alvovan.util.AppLog;

/**
 * Creates a VideoEffect object by its name
 * 
 *
 */
public class VideoEffectFactory {

	public static VideoEffect createByName(String effectName) {
		VideoEffect effect = null; 
		
		// Branches are tested in order and the first match wins. A new effect needs its own branch
		// whose key matches the name it will be looked up by.
		if(effectName.equals("Fade")) {
			effect = new FadeEffect();
		} 
		else if(effectName.equals("Slow / Fast")) {
			effect = new SlowMotionEffect();
		} 
		else if(effectName.equals("Negate")) {
			effect = new NegateEffect();
		} 
		else if(effectName.equals("Frame")) {
			effect = new DrawFrameEffect();
		} 
		else if(effectName.equals("Mirror")) {
			effect = new MirrorEffect();
		} 
		else if(effectName.equals("SwapUV")) {
            effect = new SwapUVEffect();
        } 
		else if(effectName.equals("Gray")) {
			effect = new GrayEffect();
		} 
		else if(effectName.equals("Mute")) {
			effect = new MuteVideoEffect();
		} 
		else if(effectName.equals("Canny")) {
			effect = new CannyEffect();
		} 
		else if(effectName.equals("Luma")) {
			effect = new LumaEffect();
		} 
		else if(effectName.equals("Blur")) {
			effect = new BlurEffect();
		} 
		else if(effectName.equals("Sharpen")) {
			effect = new SharpenEffect();
		} 
		else if(effectName.equals("Noise")) {
			effect = new NoiseEffect();
		} 
        else if(effectName.equals("Sepia")) {
            effect = new SepiaEffect();
        } 
        else if(effectName.equals("Vintage")) {
            effect = new VintageEffect();
        } 
		else if(effectName.equals("Vignette")) {
			effect = new VignetteEffect();
		} 
		else if(effectName.equals("Paint")) {
			effect = new PaintVideoEffect();
		} 
		else if(effectName.equals("Thermo")) {
			effect = new ThermoEffect();
		} 
		else if(effectName.equals("Warm")) {
			effect = new WarmEffect();
		} 
		else if(effectName.equals("Blueish")) {
			effect = new BlueishEffect();
		} 
		else if(effectName.equals("Coffee")) {
			effect = new CoffeeEffect();
		} 
		else if(effectName.equals("Cold")) {
			effect = new ColdEffect();
		} 
		else if(effectName.equals("Diamond")) {
			effect = new DiamondEffect();
		} 
		else if(effectName.equals("Fall")) {
			effect = new FallEffect();
		} 
		else if(effectName.equals("Foggy")) {
			effect = new FoggyEffect();
		} 
		else if(effectName.equals("Gold")) {
			effect = new GoldEffect();
		} 
		else if(effectName.equals("Greenery")) {
			effect = new GreeneryEffect();
		} 
		else if(effectName.equals("Blue Nature")) {
			effect = new BlueNatureEffect();
		} 
		else if(effectName.equals("Pinky")) {
			effect = new PinkyVideoEffect();
		} 
		else if(effectName.equals("Purple Haze")) {
			effect = new PurpleHazeVideoEffect();
		} 
		else if(effectName.equals("Raging Mist")) {
			effect = new RagingMistVideoEffect();
		} 
		else if(effectName.equals("Rainy")) {
			effect = new RainyVideoEffect();
		} 
		else if(effectName.equals("Shiny")) {
			effect = new ShinyEffect();
		} 
		else if(effectName.equals("Sky")) {
			effect = new SkyEffect();
		} 
		else if(effectName.equals("Soft")) {
			effect = new SoftEffect();
		} 
		else if(effectName.equals("Underwater")) {
			effect = new UnderwaterEffect();
		} 
		else if(effectName.equals("Original")) {
			effect = new OriginalVideoEffect();
		} 
		else if(effectName.equals("B/C")) {
			effect = new ColorAdjustEffect();
		} 
		else if(effectName.equals("Audio Level")) {
			effect = new AudioLevelEffect();
		}
		else if(effectName.equals("Hist Eq")) {
			effect = new HistEqEffect();
		}
		else if(effectName.equals("Edit Metadata")) {
			effect = new MetadataEffect();
		}
		else {
			// No class is instantiated here, so effect stays null, skips the hideSettings step and
			// is returned as null.
			AppLog.error("VideoEffectFactory.createByName - Video Effect not FOUND : " + effectName);
		}
		
		// all new effect instances have settings off
		if (effect != null) {
			effect.hideSettings();
		}
		// Callers must check for null, which only an unrecognised name produces.
		return effect;
	}

}
