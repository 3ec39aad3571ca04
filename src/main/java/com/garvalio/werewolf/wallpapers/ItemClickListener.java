package com.garvalio.werewolf.wallpapers;

/** Told which grid item was tapped. */
public interface ItemClickListener {
	void onItemClick(int position);
}
