/*
 * Adapter for a horizontal or paged strip of post images, driven by a string list and a mode flag.
 * With "GALLERY" each entry is a local file path: the file is decoded, downsampled when large,
 * stamped with red text and shown at once. With "POST" each entry is an image name in Firebase
 * Storage, downloaded asynchronously into the holder, with a progress bar until it arrives. Any
 * other flag binds nothing. measure reports the maximum view size recorded during the last gallery
 * bind.
 */
package com.obridex.motorazy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

public class SlidingImageAdapter extends RecyclerView.Adapter<SlidingImageAdapter.classViewHolder> {
    ArrayList<String> PostImg=new ArrayList<>();
    ArrayList<Uri> PostImgUri=new ArrayList<>();
    StorageReference IstorageRef;
    FirebaseStorage storage;
    Context context;
    int height;
    int width;
    String FLAG;

    /**
     * The list is kept by reference, so the caller's list and this adapter share the same entries.
     */
    public SlidingImageAdapter(Context ctx,ArrayList<String> postimg,String flag) {
        FLAG=flag;
        PostImg=postimg;
        context=ctx;
    }

    @NonNull
    @Override
    public classViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slidingimages_layout, parent, false);
        return (new classViewHolder(view));
    }

    /**
     * getMaxHeight and getMaxWidth need API level 16 and getAllocationByteCount needs API level
     * 19, hence the API annotations.
     */
    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull final classViewHolder holder, final int position) {


            if (FLAG.equals("GALLERY")) {
                Bitmap yourbitmap=BitmapFactory.decodeFile(PostImg.get(position));
                // Downsample images larger than 150 KB before drawing the watermark
                int nh=yourbitmap.getAllocationByteCount()/1024;
                if(nh>150){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 5;
                    yourbitmap=BitmapFactory.decodeFile(PostImg.get(position),options);
                }
                int w = yourbitmap.getWidth();
                int h = yourbitmap.getHeight();
                // These max sizes are stored in fields only so measure can report them; the same
                // values are overwritten on every gallery bind.
                height = holder.PostImage.getMaxHeight();
                width = holder.PostImage.getMaxWidth();
                // The copy has the source's size and config; the original is drawn at the origin
                // and the text goes on top with its baseline 10 px down, in 15 px red anti-aliased
                // type.
                Bitmap overlay = Bitmap.createBitmap(w, h, yourbitmap.getConfig());
                Canvas canvas = new Canvas(overlay);
                canvas.drawBitmap(yourbitmap, 0, 0, null);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setTextSize(15);
                paint.setAntiAlias(true);
                canvas.drawText("watermark.example", 10, 10, paint);
                holder.PostImage.setImageBitmap(overlay);
                holder.loadbar.setVisibility(View.INVISIBLE);
            }else
            if (FLAG.equals("POST")) {
                storage = FirebaseStorage.getInstance();
                // The entry is treated as a file name: ".jpg" is appended in the images folder of
                // the bucket in the URL.
                IstorageRef = storage.getReferenceFromUrl("gs://motorazy.appspot.com/images/").child((PostImg.get(position))+".jpg");
                final long ONE_MEGABYTE = 1024 * 1024;
                // A recycled holder starts empty and loading again.
                holder.PostImage.setImageDrawable(null);
                holder.loadbar.setVisibility(View.VISIBLE);
                // Downloads up to 1 MB; a larger object fails the task and no success callback
                // runs.
                IstorageRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // A late download for an image this holder no longer shows is dropped.
                        if (holder.getAdapterPosition() != position) return;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        holder.PostImage.setImageBitmap(bitmap);
                        holder.loadbar.setVisibility(View.INVISIBLE);
                    }
                });
            }
    }

    @Override
    public int getItemCount() {
        return PostImg.size();
    }
    /**
     * Holds the image view and the progress bar that covers it while a download is pending.
     */
    public class classViewHolder extends RecyclerView.ViewHolder{
        ProgressBar loadbar;
        ImageView PostImage;
        public classViewHolder(View itemView) {
            super(itemView);

            PostImage= (ImageView)itemView.findViewById(R.id.sliderimage);
            loadbar=(ProgressBar)itemView.findViewById(R.id.ploadbar) ;

        }

    }
    /**
     * Returns [height, width] from the last gallery bind; both are 0 until one has run, and in
     * "POST" mode they stay 0.
     */
    public ArrayList<Integer> measure(){
        ArrayList<Integer> measure =new ArrayList<Integer>();
        measure.add(height);
        measure.add(width);
        return measure;
    }
}
