/*
 * Holds one shoutout's text, media and sender and recipient details. It builds the media and
 * thumbnail URLs from the shared SwiperAppUtils.accountId, and setValues copies every field from
 * another instance.
 */
package app.payment;

import app.SwiperAppUtils;

public class ShoutoutInfo
{
    public String title = "", message = "", fileName = "",
            description = "", mediaType = "";
    public int durationSeconds = 0;
    public String senderName = "";
    public String recipientName = "";
    public String senderEmail = "";
    public String recipientEmail = "";
    public String note = "";

    public ShoutoutInfo()
    {

    }

    // {base}/accounts/{OrganizationID}/shoutout/{mp3|mp4}/{fileName}.{mp3|mp4}
    public String getShoutoutMediaURL()
    {
        // The account ID is read at call time. A mediaType of "Video", in any case, selects the
        // mp4 folder and extension; any other value, including "", selects mp3.
        String url = "https://media.donations.example/accounts/" + SwiperAppUtils.accountId + "/shoutout/";

        if (mediaType.equalsIgnoreCase("Video"))
        {
            url += "mp4/";
        } else
            { url += "mp3/"; }

        // Trimming keeps stray spaces out of the path. Example: fileName " clip " with mediaType
        // "video" ends in mp4/clip.mp4.
        url += fileName.trim();

        if (mediaType.equalsIgnoreCase("Video"))
            { url += ".mp4"; }
        else
            { url += ".mp3"; }

        return url;
    }

    // {base}/accounts/{OrganizationID}/shoutout/assets/imgs/{fileName}.jpg
    public String getShoutoutThombnailURL()
    {
        // Uses the same account prefix. The thumbnail is always a .jpg under assets/imgs, whatever
        // the mediaType.
        String url = "https://media.donations.example/accounts/" + SwiperAppUtils.accountId + "/shoutout/";
        url += "assets/imgs/" + fileName.trim();

        url += ".jpg";

        return url;
    }

    /**
     * Copies all eleven fields; the argument must not be null.
     */
    public void setValues(ShoutoutInfo shoutoutInfo)
    {
         title = shoutoutInfo.title;
         message = shoutoutInfo.message;
         fileName = shoutoutInfo.fileName;
         description = shoutoutInfo.description;
         mediaType = shoutoutInfo.mediaType;
         durationSeconds = shoutoutInfo.durationSeconds;
         senderName = shoutoutInfo.senderName;
         recipientName = shoutoutInfo.recipientName;
         senderEmail = shoutoutInfo.senderEmail;
         recipientEmail = shoutoutInfo.recipientEmail;
         note = shoutoutInfo.note;
    }
}
