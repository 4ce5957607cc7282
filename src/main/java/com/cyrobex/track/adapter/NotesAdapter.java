/*
 * Binds a list of customer notes to rows that show optional text, a creation date, a delete button
 * and an attachment icon, and opens the attachment on tap. Images open in the ImageViewer
 * activity, PDF and Word files go to any app that handles a view intent for their MIME type, and
 * audio plays in place through one shared MediaPlayer. The player field and viewAudio, the icon of
 * the clip last started, are shared by all rows. The delete and non-audio attachment paths call
 * stopAudio first. Deletes are handed to the OnDelete listener by note id.
 */
package com.cyrobex.track.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDelete;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.model.CustomerNotes;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class NotesAdapter extends BaseAdapter {
    private List<CustomerNotes> objectList;
    private BaseActivity context;
    /**
     * Expanded or collapsed state of each note's text, keyed by list position, so
     * ExpandableTextView restores it when a recycled row is bound to that position again.
     */
    private final SparseBooleanArray mCollapsedStatus;
    /**
     * Null whenever nothing is playing; stopAudio releases the player and sets this back to null.
     */
    private MediaPlayer player;
    /**
     * Icon of the clip last started. It keeps this value after stopAudio, which lets the audio
     * click handler tell a second tap on the same row from a tap on another row.
     */
    private ImageView viewAudio;
    private OnDelete onDelete;

    public NotesAdapter(List<CustomerNotes> objectList, BaseActivity context, OnDelete onDelete) {
        this.objectList = objectList;
        this.context = context;
        mCollapsedStatus = new SparseBooleanArray();
        this.onDelete = onDelete;
    }

    /**
     * Builds a fresh player, prepares it asynchronously and starts it once prepared.
     * Callers stop any existing player first, so only one clip plays.
     */
    private void playAudio(String uri, ImageView image) {
        player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(uri));
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins only here, once prepareAsync has finished preparing without
                // blocking the UI thread.
                mp.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Only an error from the current player resets the shared state. Returning true
                // marks the error handled, so MediaPlayer does not also call an
                // OnCompletionListener.
                if (mp == player) {
                    stopAudio();
                }
                return true;
            }
        });
        player.prepareAsync();
        // The pause icon is shown as soon as preparation is queued, before sound actually starts.
        viewAudio = image;
        viewAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause));
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public CustomerNotes getItem(int i) {
        return objectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        MyViewHolder holder;
        // Held final because the click handlers below run later and read this note.
        final CustomerNotes note = getItem(position);
        if (view == null) {
            LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
            // Inflated with attachToRoot false, since the ListView itself adds the returned row.
            view = mInflater.inflate(R.layout.customer_notes_item, viewGroup, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        // Each section sets its visibility both ways, because a recycled row may still show the
        // previous note's sections.
        if (note.getNote() != null) {
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.messageIcon.setColorFilter(Color.BLACK);
            holder.expandableText.setText(note.getNote(), mCollapsedStatus, position);
        } else {
            holder.textLayout.setVisibility(View.GONE);
        }
        if (note.getCreated() != null) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateText.setText(note.getCreated());
        } else {
            holder.dateLayout.setVisibility(View.GONE);
        }
        // isD decides whether the delete button shows. Playback is stopped before the listener
        // runs, so a clip from the removed row does not keep playing.
        if (note.isD()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio();
                    if (onDelete != null) {
                        onDelete.delete(note.getId());
                    }
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // A final copy of the holder lets the click handler compare this row's icon with
        // viewAudio.
        final MyViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so a recycled row never acts on its previous
        // note. It does nothing when the note has no attachment.
        holder.fileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (note.getAttachment() != null) {
                    if (note.getType().equals("IMAGE")) {
                        stopAudio();
                        Intent intent = new Intent(context, ImageViewer.class);
                        intent.putExtra("data", note.getAttachment());
                        context.startActivity(intent);
                    } else if (note.getType().equals("PDF")) {
                        stopAudio();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(Uri.parse(note.getAttachment()), "application/pdf");
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.no_doc_viewer_found)), Toast.LENGTH_SHORT);
                        }
                    } else if (note.getType().equals("DOC")) {
                        stopAudio();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(Uri.parse(note.getAttachment()), "application/msword");
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.no_doc_viewer_found)), Toast.LENGTH_SHORT);
                        }

                    } else if (note.getType().equals("AUDIO")) {
                        // An audio tap toggles playback. With a clip playing, that clip is
                        // stopped, and a new one starts only if this row's icon differs from
                        // viewAudio. For example, tapping row A starts A, tapping A again stops
                        // it, and tapping B while A plays stops A and starts B. With no player,
                        // the clip simply starts.
                        if (player != null) {
                            stopAudio();
                            if (finalHolder.fileImage != viewAudio) {
                                playAudio(note.getAttachment(), finalHolder.fileImage);
                            }
                        } else {
                            playAudio(note.getAttachment(), finalHolder.fileImage);
                        }
                    }
                }
            }
        });
        if (note.getType() != null) {
            // The generic attach icon is the default. The four known types swap in their own icon,
            // which is then used as the Picasso placeholder or shown directly.
            Drawable fileImageId = context.getResources().getDrawable(R.drawable.ic_file_attach);
            if (note.getType().equals("IMAGE")) {
                fileImageId = context.getResources().getDrawable(R.drawable.ic_image_file);
            } else if (note.getType().equals("PDF")) {
                fileImageId = context.getResources().getDrawable(R.drawable.ic_pdf_file);
            } else if (note.getType().equals("DOC")) {
                fileImageId = context.getResources().getDrawable(R.drawable.ic_word_file);
            } else if (note.getType().equals("AUDIO")) {
                fileImageId = context.getResources().getDrawable(R.drawable.ic_play);
            }
            // Only these four type strings show the icon; any other type hides it.
            if (note.getType().equals("IMAGE") || note.getType().equals("PDF") || note.getType().equals("DOC") || note.getType().equals("AUDIO")) {
                holder.fileImage.setVisibility(View.VISIBLE);
                // With an attachment, Picasso loads its URL into the icon, scaled to fill and
                // centre-cropped, with the type icon shown while loading.
                if (note.getAttachment() != null) {
                    Picasso.with(context).load(note.getAttachment()).fit().centerCrop().placeholder(fileImageId).
                            into(holder.fileImage);
                } else {
                    holder.fileImage.setImageDrawable(fileImageId);
                }
            } else {
                holder.fileImage.setVisibility(View.GONE);
            }
        } else {
            holder.fileImage.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Does nothing when no player exists. Otherwise it releases the player, clears the field and
     * puts the play icon back on the last audio row.
     */
    public void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
            if (viewAudio != null) {
                viewAudio.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
            }
        }
    }

    /**
     * Caches a row's child views once per inflated row, so rebinding avoids repeated findViewById
     * lookups.
     */
    private class MyViewHolder {
        ExpandableTextView expandableText;
        CustomImageView fileImage;
        FontTextView dateText;
        ImageView messageIcon, deleteButton;
        RelativeLayout dateLayout, textLayout;

        MyViewHolder(View convertView) {
            fileImage = (CustomImageView) convertView.findViewById(R.id.iv_file);
            deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            expandableText = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
            dateText = (FontTextView) convertView.findViewById(R.id.tv_date);
            dateLayout = (RelativeLayout) convertView.findViewById(R.id.rl_date);
            textLayout = (RelativeLayout) convertView.findViewById(R.id.rl_text);
            messageIcon = (ImageView) convertView.findViewById(R.id.iv_message);
        }
    }
}
