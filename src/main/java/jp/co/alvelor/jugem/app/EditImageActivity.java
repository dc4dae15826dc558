/*
 * Shows the bitmap held in EditEntryBodyActivity's static uploadImageBitmap field and lets the
 * user rotate it in 90-degree steps. Rotations change only a local copy. OK writes that copy back
 * to the shared field and returns RESULT_OK, while Cancel finishes without touching the shared
 * field.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class EditImageActivity extends Activity {

	private Bitmap uploadImageBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        final ImageView uploadImageView = (ImageView)findViewById(R.id.image_edit);
        // With no bitmap to edit, the screen closes at once.
        if(EditEntryBodyActivity.uploadImageBitmap == null) {
        	finish();
        }else {
            uploadImageBitmap = EditEntryBodyActivity.uploadImageBitmap;
            uploadImageView.setImageBitmap(uploadImageBitmap);
        }

        Button rotateBtn = (Button)findViewById(R.id.button_edit_image_rotate);
        rotateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// Each tap builds a new rotated bitmap from the current one with filtering on, so
				// width and height swap: for example, 640×480 becomes 480×640.
				matrix.postRotate(90);
				int imageWidth = uploadImageBitmap.getWidth();
				int imageHeight = uploadImageBitmap.getHeight();
				uploadImageBitmap = Bitmap.createBitmap(uploadImageBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
				uploadImageView.setImageBitmap(uploadImageBitmap);
			}
		});
        
        Button cancelBtn = (Button)findViewById(R.id.button_edit_image_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditImageActivity.this.finish();
			}
		});
        
        Button okBtn = (Button) findViewById(R.id.button_edit_image_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditEntryBodyActivity.uploadImageBitmap = uploadImageBitmap;
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// The result carries an empty bundle; the caller reads the image back from the
				// shared static field.
				data.putExtras(bundle);
				EditImageActivity.this.setResult(Activity.RESULT_OK, data);
				EditImageActivity.this.finish();
			}
		});
	}
}
