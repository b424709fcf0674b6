/*
 * Builds one chat row from a ChatRowModel by splitting its message into a timestamp, a display
 * name and a body. The timestamp goes in small grey text, and the body goes in a nine-patch speech
 * bubble inside a horizontal row next to a name label. A sender of "me" (any case) right-aligns
 * the row, uses the bubbleMine image and puts CommonValues.firstName after the bubble. Any other
 * sender left-aligns, uses bubbleSomeone and puts the parsed display name before the bubble. All
 * work happens in the constructor, and the fields only hold the parse results.
 */
package com.library.hdfclibrary.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.resources.SecondImageStore;

@SuppressLint("ViewConstructor")
public class ChatRowAdapterView extends LinearLayout {

    int firstHashIndexer, firstColonIndexer;
    String totalMessage;

    String message;
    String dateTime;
    String displayName;

    @SuppressLint({"WrongConstant", "NewApi"})
    public ChatRowAdapterView(Activity context, ChatRowModel model) {
        super(context);
        setOrientation(VERTICAL);

        // Only the top padding of 20 goes through CommonValues.convertPxToDp; the other three
        // sides are raw pixel values of 8.
        setPadding(8, CommonValues.convertPxToDp(20, context), 8, 8);


        LinearLayout.LayoutParams paramsForDate = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        // The timestamp is pushed to the same side as the bubble, so each row reads as one block.
        if (model.getSender().equalsIgnoreCase("me")) {
            paramsForDate.gravity = Gravity.RIGHT;
        } else {
            paramsForDate.gravity = Gravity.LEFT;
        }

        Log.e("total message received", model.getMessage());

        /*getting the index of # and returning date and time*/

        totalMessage = model.getMessage();

        // The message must contain a '#' and then a later '$'. For example, with "10:30#Agent$Hi",
        // '#' is at 5 and '$' is at 11, which gives date "10:30", name "Agent" and body "Hi".
        firstHashIndexer = totalMessage.indexOf("#");
        firstColonIndexer = totalMessage.indexOf("$");

        dateTime = totalMessage.substring(0, firstHashIndexer);


         /*getting the index of $ and returning display name*/

        displayName = totalMessage.substring(firstHashIndexer + 1, firstColonIndexer);


         /*getting the index of $ and returning message*/

        message = totalMessage.substring(firstColonIndexer + 1, totalMessage.length());


        TextView tvDate = new TextView(context);
        tvDate.setText(dateTime);
        tvDate.setTextColor(Color.LTGRAY);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
        tvDate.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        addView(tvDate, paramsForDate);

        // The row spans the full width so that the gravity set on it below can move its children
        // to either edge.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                3.0f);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPaddingRelative(0, 0, 0, 0);

        TextView nameView = new TextView(context);
        nameView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        nameView.setTextColor(Color.parseColor("#004A8F"));
        nameView.setTextSize(12);
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameView.setLayoutParams(nameLayoutParams);


        LinearLayout.LayoutParams paramsForMessage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        // The 8-pixel margin goes only on the side the bubble is aligned to, keeping it off the
        // screen edge.
        if (model.getSender().equalsIgnoreCase("me")) {
            paramsForMessage.rightMargin = 8;
        } else {
            paramsForMessage.leftMargin = 8;
        }

        // No ellipsizing, a very high line cap and no horizontal scrolling together make long
        // messages wrap onto extra lines instead of being cut off.
        TextView messageTextView = new TextView(context);
        messageTextView.setEllipsize(null);
        messageTextView.setMaxLines(99999);
        messageTextView.setHorizontallyScrolling(false);
        messageTextView.setText(message);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F);
        messageTextView.setLinksClickable(true);
        // Web URLs in the body become clickable links, which works together with setLinksClickable
        // above.
        Linkify.addLinks(messageTextView, Linkify.WEB_URLS);

        NinePatchDrawable ninePatchDrawable;

        if (model.getSender().equalsIgnoreCase("me")) {


            // The bubble image is Base64 text decoded to bytes and then to a bitmap. The same cap
            // insets and name are passed in both branches, so only the image and colours differ.
            byte[] decodedByte = Base64.decode(SecondImageStore.bubbleMine.getBytes(), 0);

            layout.setGravity(Gravity.RIGHT);
            messageTextView.setGravity(Gravity.RIGHT);
            messageTextView.setTextColor(Color.rgb(0, 74, 138));
            // The wider padding sits on the end side for own messages and on the start side for
            // others, mirroring the alignment.
            messageTextView.setPaddingRelative(5, 5, 15, 5);


            ninePatchDrawable = NinePatchBitmapFactory
                    .createNinePathWithCapInsets(
                            BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length),
                            11, 13, 16, 22, "bubble");


        } else {

            byte[] decodedByte1 = Base64.decode(SecondImageStore.bubbleSomeone.getBytes(), 0);

            layout.setGravity(Gravity.LEFT);
            messageTextView.setGravity(Gravity.LEFT);
            messageTextView.setTextColor(Color.BLACK);
            messageTextView.setPaddingRelative(15, 5, 5, 5);

            ninePatchDrawable = NinePatchBitmapFactory
                    .createNinePathWithCapInsets(
                            BitmapFactory.decodeByteArray(decodedByte1, 0, decodedByte1.length),
                            11, 13, 16, 22, "bubble");

            nameView.setText(displayName);
            // The name is added before the bubble, so it shows to the left for other senders.
            layout.addView(nameView);
        }

        messageTextView.setBackground(ninePatchDrawable);

        // Children appear in the order they are added, so for "me" the bubble comes first and the
        // name label sits at the right edge.
        if (model.getSender().equalsIgnoreCase("me")) {
            layout.addView(messageTextView, paramsForMessage);
            // The trailing space keeps the name from touching the row's edge.
            nameView.setText(CommonValues.firstName + " ");
            nameView.setGravity(Gravity.RIGHT);
            layout.addView(nameView);
        } else {
            layout.addView(messageTextView, paramsForMessage);
        }

        addView(layout, params);

        firstColonIndexer = 0;

    }

}
