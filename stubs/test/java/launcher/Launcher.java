package launcher;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import com.quarolor.hdvideoplayer.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import mediastore.MediaStoreStub;

/**
 * The launcher: runs the app with Robolectric as its host. It fills the media store stand-in from
 * the tab-separated library file named by -Dlibrary (path, title, duration ms, width, height, size
 * bytes, mime type, date added s), starts MainActivity, saves the screen as a PNG and prints its
 * path. Run: mvn -B -q test -Dtest=Launcher -Dlibrary=stubs/test/sample-library.tsv
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        String library = System.getProperty("library", "stubs/test/sample-library.tsv");
        for (String line : Files.readAllLines(new File(library).toPath())) {
            String[] f = line.split("\t");
            if (f.length < 8) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, f[0]);
            values.put(MediaStore.Video.Media.TITLE, f[1]);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(f[0]).getName());
            values.put(MediaStore.Video.Media.DURATION, Long.parseLong(f[2]));
            values.put(MediaStore.Video.Media.WIDTH, Integer.parseInt(f[3]));
            values.put(MediaStore.Video.Media.HEIGHT, Integer.parseInt(f[4]));
            values.put(MediaStore.Video.Media.SIZE, Long.parseLong(f[5]));
            values.put(MediaStore.Video.Media.MIME_TYPE, f[6]);
            values.put(MediaStore.Video.Media.DATE_ADDED, Long.parseLong(f[7]));
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launcher/screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
