/*
 * Test screen that lists ringtones from RingtonesDataModel and plays the tapped one from its URL.
 * onCreate registers itself as the data model's listener, starts a load and binds a SimpleAdapter
 * to the ringtones list of maps; didLoadRingtonesSuccess refills that same list and notifies the
 * adapter. A tap releases any previous MediaPlayer, prepares a new one asynchronously and starts
 * it once ready, and onDestroy releases the last player.
 */
package org.galdalin.kwjzew.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.listenter.RingtonesDataModelListenter;
import org.galdalin.kwjzew.data.network.RingtonesDataModel;

public class TestRingtonesActivity extends ActionBarActivity implements RingtonesDataModelListenter{

    /**
     * Rows are maps with name, description, icon and url keys; the adapter reads this list object
     * directly, so it must be changed in place rather than replaced.
     */
    public List<Map<String, Object>> ringtones;
    public ListView ringtonesListView;
    public MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_ringtones);
        ringtones = new ArrayList<>();

        RingtonesDataModel ringtonesDataService = new RingtonesDataModel(this);
        ringtonesDataService.loadMore();

        ringtonesListView = (ListView)findViewById(R.id.listView);
        // Maps the icon, name and description keys onto the img, title and info views; the url key
        // is read only on click for playback.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,ringtones,R.layout.ringtone_item,new String[]{"icon","name","description"},new int[]{R.id.img,R.id.title,R.id.info});

        ringtonesListView.setAdapter(simpleAdapter);
        ringtonesListView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView adapterView, View view,int position, long id){

                // position indexes the same list the adapter shows, so it picks the tapped row's
                // map.
                String ringtoneUrl = (String)ringtones.get(position).get("url");

                Log.d("TAG", String.format("url:%s",ringtoneUrl));
                System.out.println("播放网络上的音频");

                Uri uri = Uri.parse(ringtoneUrl);
                try {
                // Releasing the previous player first keeps at most one player alive when rows are
                // tapped in quick succession.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }

                    // Prepared off the main thread; it starts once the stream is ready.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(RingtonesBoxApplication.getInstance(), uri);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e("TAG", String.format("play failed, url:%s, what:%d", ringtoneUrl, what));
                            // Returning true marks the error as handled, so the player does not go
                            // on to call a completion listener.
                            return true;
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    // setDataSource and the other setup calls can throw, for example on an
                    // unusable URI; the error is logged and nothing plays.
                    Log.e("TAG", String.format("play failed, url:%s", ringtoneUrl), e);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Releases the player from the last tap and clears the field.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ringtones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void didLoadRingtonesStart(RingtonesDataModel handler) {

    }

    @Override
    public void didLoadRingtonesSuccess(RingtonesDataModel handler, ArrayList<Ringtone> dataList, ArrayList<Ringtone> newDataList) {
        // Clears and rebuilds from dataList, so each successful load replaces the rows instead of
        // adding to them.
        ringtones.clear();
        for(Ringtone ringtone : dataList){
            Map<String,Object> row = new HashMap<>();

            row.put("name",ringtone.getName());
            row.put("description",ringtone.getDescription());
            row.put("icon",ringtone.getIcon());
            row.put("url",ringtone.getUrl());

            ringtones.add(row);
        }
        ((SimpleAdapter)ringtonesListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void didLoadRingtonesFinished(RingtonesDataModel handler) {

    }

    /**
     * A failed load leaves the current rows unchanged.
     */
    @Override
    public void didLoadRingtonesFail(RingtonesDataModel handler, VolleyError err) {

    }
}
