/*
 * Writes a QR code through KarmaSDK into the app cache as a PNG, then reads the file back with
 * ImageIO and decodes it with ZXing, so the check covers the written pixels and not only the
 * returned flag.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The QR-code image the SDK writes is a PNG that reads back as its content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeImageTest {

    @Test
    public void pngDecodesToItsContent() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "invite.png");
        String content = "karmagame://invite?invitecode=7C0D238D";
        // The call reports success as a boolean, and 240 is the requested side length, checked
        // against the image width below.
        assertTrue(KarmaSDK.getInstance().createQRCodeBitmap(RuntimeEnvironment.getApplication(), content, 240, png.getPath()));

        BufferedImage image = ImageIO.read(png);
        assertEquals(240, image.getWidth());
        // Pixels are read row by row with a scan width equal to the image width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes it.
        // The decoded text must equal the written content exactly.
        assertEquals(content, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
