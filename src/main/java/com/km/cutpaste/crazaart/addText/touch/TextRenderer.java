package com.km.cutpaste.crazaart.addText.touch;

import com.km.cutpaste.stickerview.ImageSticker;

/**
 * The position record of the text editors' touch handler (centre, scales, angle and their flags):
 * the shared engine's ImageSticker.StickerCallback under the name these editors use.
 */
public class TextRenderer extends ImageSticker.StickerCallback {
}
