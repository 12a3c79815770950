/*
 * Fills a list of video rows, each showing a title, a length in minutes and seconds, a thumbnail
 * and a share button. Each thumbnail is read from a local PNG cache first; on a miss, a background
 * thread fetches the image from YouTube, saves it to that cache, and posts the display back to the
 * UI thread. Rows size themselves to the thumbnail's aspect ratio at full display width. The share
 * button either opens the share screen or, for a prospect without a profile, offers to open the
 * profile screen.
 */
package com.pridalor.pearlpowermobile.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.OnOneClickListener;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.model.VideoListItem;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class VideosListAdapter extends ArrayAdapter<VideoListItem> {
    /**
     * Holds a cached thumbnail only between reading it in getView and displaying it, then is reset
     * to null; download threads use their own local bitmap.
     */
    Bitmap bitmap = null;
    
	/**
	 * Built when the adapter is constructed, so Globals.currentActivity must already be set.
	 */
	Typeface font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), "arial.ttf");
	/**
	 * Display width in pixels, read once in the constructor and used by displayBitmap to scale
	 * each row.
	 */
	int displayWidth;
	VideoListView videoListView;

    public VideosListAdapter(VideoListView videoListViewArg) {
        // The adapter's backing list is the same videoList that getView indexes by position, so
        // positions in both agree.
        super(Globals.currentActivity, R.layout.videolistrow, videoListViewArg.videoList);
		
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
		displayWidth = Lib.getWidth(display);

        videoListView = videoListViewArg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView, so a finished
        // download always targets the row it was started for.
        final View row = Globals.currentActivity.getLayoutInflater().inflate(R.layout.videolistrow, parent, false);

        // Any exception in this block ends setup of the row there, and the partly filled row is
        // still returned.
        try {
            final VideoListItem videoListItem = videoListView.videoList.get(position);
            
            TextView videoName2TextView = (TextView)row.findViewById(R.id.VideoListVideoName2TV);
            videoName2TextView.setTypeface(font);
            videoName2TextView.setText(videoListItem.title);
            
            TextView videoNameTextView = (TextView)row.findViewById(R.id.VideoListVideoNameTV);
            videoNameTextView.setTypeface(font);
            videoNameTextView.setText(videoListItem.title);
            
            TextView lengthTextView = (TextView)row.findViewById(R.id.VideoListLengthTV);
            lengthTextView.setTypeface(font);
            
            TextView lengthAmountTextView = (TextView)row.findViewById(R.id.VideoListLengthAmountTV);
            lengthAmountTextView.setTypeface(font);
            // Length is a string of total seconds; a non-numeric value throws here and leaves the
            // length and thumbnail unset.
            int lengthTotalSeconds = Integer.parseInt(videoListItem.length);
            // Keeps the remainder of seconds after whole minutes, for example 125 gives 125 - 2*60
            // = 5.
            int lengthSeconds = lengthTotalSeconds - (lengthTotalSeconds / 60) * 60;
            String zeroFill = "";
            if (lengthSeconds < 10)
            {
                zeroFill = "0";
            }
            // Formats as minutes:seconds with seconds padded to two digits, so 125 shows "2:05".
            lengthAmountTextView.setText(Integer.toString(lengthTotalSeconds / 60) + ":" + zeroFill + Integer.toString(lengthSeconds));
          
            // Looks for a thumbnail cached under the video's thumbnailId by an earlier download.
            bitmap = Lib.readFileIntoBitmap(Globals.currentActivity, videoListItem.thumbnailId + ".png");

            if(bitmap == null)
            {
                // Gives the row a placeholder height until the download finishes and displayBitmap
                // resizes it.
                this.setRowHeight(row);
    
                // Download the thumbnail, cache it to a file and show it on the UI thread
                Thread requestThread = new Thread() {
    
                    @Override
                    public void run() {
                        String imageUrl = "http://img.youtube.com/vi/" + videoListItem.thumbnailId + "/0.jpg";
                        // Each download has its own bitmap; the adapter's field belongs to the UI
                        // thread.
                        Bitmap bitmap;

                        // The URL content is cast to an InputStream, and try-with-resources closes
                        // it after decoding.
                        try (InputStream in = (InputStream)new URL(imageUrl).getContent()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (MalformedURLException e) {
                            // Any failure leaves bitmap null, so nothing is saved or shown and the
                            // row keeps its placeholder height.
                            bitmap = null;
                        } catch (IOException e) {
                            bitmap = null;
                        }
                        
                        if (bitmap != null)
                        {
                            // Saved under the same name that getView reads, so the next time this
                            // row is built the cache is used and no download starts.
                            Lib.saveBitmapFile(Globals.currentActivity, bitmap, videoListItem.thumbnailId + ".png");
                            
                            // The row and bitmap are captured when this is posted, so the UI
                            // thread shows this download.
                            class RunnableWithArgs implements Runnable
                            {
                                View _view;
                                Bitmap _bitmap;
                                
                                public RunnableWithArgs(View v, Bitmap b){
                                    _view = v;
                                    _bitmap = b;
                                  }
                                @Override
                                public void run() {
                                    displayBitmap(_view, _bitmap);
                                }
                                
                            };
                            
                            // View changes must run on the UI thread, so the display is posted
                            // from the download thread, through the activity that stays when this
                            // screen is left.
                            Globals.currentActivity.runOnUiThread(new RunnableWithArgs(row, bitmap));
                        }
                    }
                };
                requestThread.start();
            }
            else
            {
                // The bitmap is shown straight away on the UI thread and the field is cleared so
                // the next row starts with no bitmap.
                this.displayBitmap(row, this.bitmap);
                bitmap = null;
            }
            
            Button shareTouchButton = (Button)row.findViewById(R.id.videoListShareTouchBtn);
            
            // The share button works only when the list allows sharing and this item does not
            // disable it; otherwise both share buttons are hidden.
            if(videoListView.displayShareButton && !videoListItem.shareDisabled)
            {
                shareTouchButton.setOnClickListener(new OnOneClickListener(){
                    @Override
                    public void onOneClick(View v) {
                        // Blocks sharing only when the resource flag is set, the app is in
                        // prospect mode and the user has no profile.
                        if (videoListView.getResources().getBoolean(R.bool.Member_Prospect_Cant_Share) && (Globals.appMode == Types.RoleType.PROSPECT) && !videoListView.profileExists)
                        {
                            Lib.ShowAlertDialog(videoListView.getActivity(), "", videoListView.getString(R.string.PROSPECT_CANT_SHARE_MSG), videoListView.getString(R.string.OK_LBL), videoListView.getString(R.string.CANCEL_LBL), new OnOneClickListener() {
                                public void onOneClick(View v) {
                                    // Leaves the list screen before the profile screen is added.
                                    videoListView.backBtnCB();
                                    
                                    // Load profile screen
                                    Fragment newFragment = new ProfileView();
                                
                                    FragmentUtil.add(newFragment);
                                    
                                    // Close this dialog
                                    Dialog dialog = (Dialog)v.getTag();
                                    dialog.cancel();
                                    }
                                }, new OnOneClickListener() {
                                    public void onOneClick(View v) {
                                    // Close this dialog
                                    Dialog dialog = (Dialog)v.getTag();
                                    dialog.cancel();
                                }
                            });
                        }
                        else
                        {
                            // Passes the list screen's reminder, language and presentation
                            // settings along with this item's video id.
                            Lib.showSendViewToShareVideo(videoListView.remindersEnabled, videoListItem.videoId, videoListView.languages, videoListView.defaultLanguage, videoListView.isPresentation);
                        }
                    }
                });
            }
            else
            {
                shareTouchButton.setVisibility(View.INVISIBLE);
                
                Button shareButton = (Button)row.findViewById(R.id.videoListShareBtn);
                shareButton.setVisibility(View.INVISIBLE);
            }
        }
        catch (Throwable exception)
        {
        }
        
        return row;
    }

    /**
     * Sets the row height to the display height plus ten percent, so a 1000-pixel display gives
     * 1100, before any thumbnail is known.
     */
    public void setRowHeight(View view)
    {
        ImageView thumbnailImageView = (ImageView)view.findViewById(R.id.VideoListIV);
        
        Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();

    	int displayHeight = Lib.getHeight(display);
    	
    	view.getLayoutParams().height = ((int)(displayHeight * .1)) + displayHeight;
        view.requestLayout();
    }
    
    public void displayBitmap(View view, Bitmap bitmap)
    {
        ImageView thumbnailImageView = (ImageView)view.findViewById(R.id.VideoListIV);
        if (thumbnailImageView != null)
        {
            // Scale the row height to the thumbnail's aspect ratio at full display width
            thumbnailImageView.setImageBitmap(bitmap);
            
            // Height over width times display width keeps the aspect ratio; a 480x360 thumbnail on
            // a 1080-pixel display gives 0.75 * 1080 = 810.
            int rowHeight = (int)(((float)bitmap.getHeight() / (float)bitmap.getWidth()) * this.displayWidth);
            view.getLayoutParams().height = rowHeight;
            // requestLayout makes the new height take effect after the layout parameters are
            // changed in place.
            view.requestLayout();
        }
    }
}
