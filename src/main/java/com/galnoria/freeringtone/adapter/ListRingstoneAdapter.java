/*
 * Binds a list of songs to rows that show each name and a Play/Pause button, and keeps the one
 * playing row in mPositionPlay. A tap on a row hands its song to the listener's onClick. The play
 * button flips its row between playing and paused, redraws every row so that at most one shows
 * "Pause", then reports the action and position to the listener. updateData lets the owner swap
 * the list and the playing row. The listener must be set before any tap, since taps call it
 * without a null check.
 */
package com.galnoria.freeringtone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnoria.freeringtone.R;
import com.galnoria.freeringtone.model.SongInfo;

import java.util.ArrayList;

public class ListRingstoneAdapter extends RecyclerView.Adapter<ListRingstoneAdapter.SongHolder> {
	/**
	 * Holds the list that was passed in, not a copy.
	 */
	private ArrayList<SongInfo> listSong;
	// The row now playing; -2 means none.
	private int mPositionPlay = -2;
	private ItemClickListener itemClickListener;

	public interface ItemClickListener {
		void onClick(SongInfo songInfo);

		void onClickPlayOrPause(SongInfo songInfo, int action, int position);

		void updateProgressMedia(int total, int percent);
	}

	public ListRingstoneAdapter(ArrayList<SongInfo> listSong) {
		this.listSong = listSong;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void updateData(ArrayList<SongInfo> listSong, int position) {
		this.listSong = listSong;
		// Passing -2 shows every row as "Play".
		mPositionPlay = position;
		notifyDataSetChanged();
	}

	@Override
	public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
	}

	@Override
	public void onBindViewHolder(final SongHolder holder, int position) {
		final SongInfo songInfo = listSong.get(position);
		holder.tvName.setText(songInfo.getName());
		// The label is chosen on each bind, so only a redraw moves "Pause" to another row.
		holder.btnPlay.setText(position == mPositionPlay ? "Pause" : "Play");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onClick(songInfo);
			}
		});
		holder.btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the button is tapped rather than captured at bind
				// time, so it matches the row as it is now.
				int position = holder.getAdapterPosition();
				// Action 0 pauses the row that plays, action 1 plays or resumes any other.
				int action = position == mPositionPlay ? 0 : 1;
				// If row 3 plays, tapping row 3 gives action 0 and mPositionPlay -2. Tapping row 1
				// instead gives action 1 and mPositionPlay 1, and row 3 goes back to "Play" on the
				// redraw.
				mPositionPlay = action == 0 ? -2 : position;
				notifyDataSetChanged();
				itemClickListener.onClickPlayOrPause(songInfo, action, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return listSong.size();
	}

	static class SongHolder extends RecyclerView.ViewHolder {
		TextView tvName;
		Button btnPlay;

		SongHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tv_name);
			btnPlay = itemView.findViewById(R.id.btn_play);
		}
	}
}
