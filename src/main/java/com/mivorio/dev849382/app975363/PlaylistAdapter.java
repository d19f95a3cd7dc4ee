/*
 * Shows a Playlist in a RecyclerView. The constructor or setPlaylist supplies the playlist, and
 * getItemCount and onBindViewHolder read it by position. Each row's listeners are set once, when
 * the row is made, and look up the position only when the row is clicked or long-pressed, so a
 * recycled row reports the track it shows now. A null playlist shows no rows.
 */
package com.mivorio.dev849382.app975363;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The track list of an audio player screen: one row per item of the playlist, the current track
 * in bold. A click and a context menu are handed to the screen by position; for a track the cache
 * can download, the menu also gets the cache entries (groups 11, 12, 13 and 19) that the screens
 * handle in onContextItemSelected.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {
	public interface ItemClickListener {
		void onItemClick(int position);
	}

	public interface ContextMenuListener {
		void onCreateItemContextMenu(ContextMenu menu, int position);
	}

	static class RowHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView description;

		RowHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.row_title);
			description = (TextView) view.findViewById(R.id.row_description);
		}
	}

	private final Context context;
	private final ItemClickListener clickListener;
	private final ContextMenuListener menuListener;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener, Playlist playlist, int rowLayoutId) {
		this.context = context;
		this.clickListener = clickListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Rebinds every row, which is also how the bold marking moves to a new current track.
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		// Null when there is no playlist or the position is out of range, such as -1, so the
		// context menu code below adds no cache entries.
		return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final RowHolder holder = new RowHolder(LayoutInflater.from(context).inflate(rowLayoutId, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time; it can be RecyclerView.NO_POSITION (-1)
				// while the row is being removed, and it is passed on unchanged.
				clickListener.onItemClick(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = holder.getAdapterPosition();
				menuListener.onCreateItemContextMenu(menu, position);
				AudioItem item = (AudioItem) getItem(position);
				if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
					// The item id carries the position so the screen's onContextItemSelected can
					// find the track; the screen's own entries were added first.
					menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
					menu.add(12, position, 0, R.string.audio_context_menu_download);
					menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
					menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		// The playlist is non-null here, since getItemCount returns 0 without one and no row is
		// then bound.
		AudioItem item = playlist.getItem(position);
		holder.title.setText(item.title);
		// Both styles are set because a recycled row keeps the typeface of the track it showed
		// before.
		holder.title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		holder.description.setText(item.description);
		holder.description.setVisibility(item.description == null || item.description.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
