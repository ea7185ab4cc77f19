/*
 * Holds one image's source Uri, its decoded Bitmap, its pixel height and width, and a boolean flag
 * as plain mutable fields. The setters store values as given with no checks, so width and height
 * need not match the bitmap.
 */
package maker.state;

import android.graphics.Bitmap;
import android.net.Uri;

public class MakerImage {
    private Uri uri;
    private Bitmap bitmap;
    private int height;
    private int width;
    private boolean flag;

    public int getHeight(){
        return height;
    }

    public int getWidth(){
        return width;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public Uri getUri(){
        return uri;
    }

    public void setHeight(int height){
        this.height = height;
    }

    public void setWidth(int width){
        this.width = width;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public void setFlag(boolean flag){
        this.flag = flag;
    }

    public void setUri(Uri uri){
        this.uri = uri;
    }


}
