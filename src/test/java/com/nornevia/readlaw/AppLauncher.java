package com.nornevia.readlaw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: MainActivity under Robolectric, its host here, against the server
 * stand-ins on 127.0.0.1. A first start takes the data update that the app offers, then the app
 * is started again; what the first screen shows is printed and the window saved as
 * target/readlaw-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppDriver.startWithData();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        ListView laws = AppDriver.shown(activity, app.law.list.FeaturedLawFragment.class).getListView();
        AppDriver.layout(laws);
        System.out.println("== " + AppDriver.title(activity) + " ==");
        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            sections.append(drawer.getAdapter().getItem(i)).append(" | ");
        System.out.println("drawer: " + sections);
        for (int i = 0; i < laws.getChildCount(); i++)
            System.out.println("  " + AppDriver.texts(laws.getChildAt(i)));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/readlaw-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved as " + png.getAbsolutePath());
    }
}
