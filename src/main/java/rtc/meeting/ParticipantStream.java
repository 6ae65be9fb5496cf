/*
 * Wraps one mediasoup producer on the local side or consumer on the remote side, keeping its
 * stream id, track and a stream type derived from its app data. Participant uses the id as its map
 * key and the type for matching.
 */
package rtc.meeting;

import io.github.crow_misia.mediasoup.Consumer;
import io.github.crow_misia.mediasoup.Producer;

import org.json.JSONException;
import org.webrtc.MediaStreamTrack;

import org.json.JSONObject;

import session.SessionLogs;

public class ParticipantStream 
{
    public final String streamId;
    public String streamType;
    public final MediaStreamTrack track;
    public Producer producer;
    public Consumer consumer;




    public ParticipantStream(Producer producer) 
    {
        // This default is used only when the producer's app data parses and has share true; for
        // example, share true gives type share, and otherwise producer.getKind() is used.
        String streamType = "share";
        boolean isShareEnabled= false;
        try {
            // A literal string null from getAppData() is treated as empty app data; a parse failure is
            // logged and leaves isShareEnabled false.
            JSONObject data =producer.getAppData().equals("null") ? new JSONObject():  new JSONObject(producer.getAppData());  
            isShareEnabled =data.optBoolean("share",false);
        } catch (JSONException e) {  
            SessionLogs.log("Error in Stream() :: producer \n " + e.getMessage(), "ERROR");
            e.printStackTrace(); 
        }
        this.streamId = producer.getId();
        this.streamType = !isShareEnabled ? producer.getKind() : streamType ;
        this.track = producer.getTrack();
        this.producer = producer;
    }

    public ParticipantStream(Consumer consumer)
    {
            try {
            JSONObject appData = new JSONObject(consumer.getAppData());
            // A shared video track becomes share and shared audio becomes shareAudio; a shared
            // track of another kind, or a parse failure, leaves streamType null.
            if(appData.has("share") && appData.getBoolean("share")){
                if(consumer.getTrack().kind().equals("video")){
                    this.streamType = "share";
                }

                if(consumer.getTrack().kind().equals("audio")){
                    this.streamType = "shareAudio";
                }
            }else{
                this.streamType = consumer.getKind();
            }
        } catch (JSONException e) {  
            SessionLogs.log("Error in Stream() :: consumer \n " + e.getMessage(), "ERROR");
            e.printStackTrace(); 
        }
        this.streamId = consumer.getId();
        this.track = consumer.getTrack();

        this.consumer = consumer;
    }


  public String getStreamId() {return streamId;}

  public String getStreamType() {return this.streamType;}

  public MediaStreamTrack getTrack() {return track;}
}
