package com.cymezo.ErcunIDPhoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** The photo album as the home tools use it: a photo made for the test, given back to the album intent. */
public final class Album {
    private Album() {
    }

    /** A portrait: a textured head and shoulders on a plain light-blue background, as a JPEG file. */
    public static File portrait(int width, int height) throws IOException {
        return portrait(width, height, new Color(0x9cc8f0));
    }

    /** A portrait on a plain background of the given colour, as a JPEG file. */
    public static File portrait(int width, int height, Color background) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.dispose();
        Random random = new Random(7);
        for (int y = height / 5; y < height; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                int shade = 90 + random.nextInt(40);
                image.setRGB(x, y, new Color(shade, shade * 3 / 4, shade / 2).getRGB());
            }
        }
        File file = File.createTempFile("portrait", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A busy photo: random colours all over, as a PNG file (large unless compressed with loss). */
    public static File busy(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(5);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        File file = File.createTempFile("busy", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The user lets the app read the photo album. */
    public static void allow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Waits for the screen's album intent and answers it with the file. */
    public static void pick(Activity activity, File photo) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        Screens.waitUntil(() -> (request[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        if (!Intent.ACTION_PICK.equals(request[0].intent.getAction())) {
            throw new AssertionError("started " + request[0].intent);
        }
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Waits until the activity starts another one, and gives its intent. */
    public static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
