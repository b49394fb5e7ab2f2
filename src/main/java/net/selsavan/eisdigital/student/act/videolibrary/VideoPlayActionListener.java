package net.selsavan.eisdigital.student.act.videolibrary;

import com.selsavan.videolib.videoliblogindetail.videodto.VideoDTO;

/**
 * Callbacks from the video services to the screen that hosts the players: which player should
 * play the URL, and the loaded video's data.
 */
public interface VideoPlayActionListener {

    void onPlayExoPlayer(String url, Integer videoId);

    void onPlayVimeoPlayer(String url, Integer videoId);

    void onVPlayPlayer(String url, Integer videoId);

    void initVideoData(VideoDTO videoDTO);
}
