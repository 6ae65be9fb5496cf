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

import logs.SdkLogs;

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
        // example, share true gives type share, and otherwise producer.n() is used.
        String streamType = "share";
        boolean isShareEnabled= false;
        try {
            // A literal string null from k() is treated as empty app data; a parse failure is
            // logged and leaves isShareEnabled false.
            q30.b_2 data =producer.k().equals("null") ? new q30.b_2():  new q30.b_2(producer.k());  
            isShareEnabled =data.optBoolean("share",false);
        } catch (JSONException e) {  
            SdkLogs.log("Error in Stream() :: producer \n " + e.getMessage(), "ERROR");
            e.printStackTrace(); 
        }
        this.streamId = producer.m();
        this.streamType = !isShareEnabled ? producer.n() : streamType ;
        this.track = producer.s();
        this.producer = producer;
    }

    public ParticipantStream(Consumer consumer)
    {
            try {
            q30.b_2 appData = new q30.b_2(consumer.n());
            // A shared video track becomes share and shared audio becomes shareAudio; a shared
            // track of another kind, or a parse failure, leaves streamType null.
            if(appData.has("share") && appData.getBoolean("share")){
                if(consumer.u().kind().equals("video")){
                    this.streamType = "share";
                }

                if(consumer.u().kind().equals("audio")){
                    this.streamType = "shareAudio";
                }
            }else{
                this.streamType = consumer.q();
            }
        } catch (JSONException e) {  
            SdkLogs.log("Error in Stream() :: consumer \n " + e.getMessage(), "ERROR");
            e.printStackTrace(); 
        }
        this.streamId = consumer.p();
        this.track = consumer.u();

        this.consumer = consumer;
    }


  public String getStreamId() {return streamId;}

  public String getStreamType() {return this.streamType;}

  public MediaStreamTrack getTrack() {return track;}
}
