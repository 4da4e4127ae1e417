/*
 * Turns the XML replies to four mobile sync calls into local settings, events, attendees and
 * check-in records, following SAX-style start, text and end callbacks. startElement reads the
 * reply's outer element name to choose a mode in state, and characters collects element text into
 * responseBuffer. endElement then parses the buffered text of the result element as JSON and
 * writes it to the DAOs and to the shared objects on SwiperAppUtils. Every mode returns state to
 * -1, so one handler can read several replies in a row. Only the check-in save reply reports back,
 * through the listener set with getEventCheckInOutSyncListener.
 */
package app.parser;

import android.content.Context;

import app.EventSyncListener;
import app.SwiperAppUtils;
import app.database.CPEventDao;
import app.database.CheckInDao;
import app.database.CheckInRecordStore;
import app.database.EventAttendeeDao;
import app.database.SettingsDao;
import app.database.SyncLogDao;
import app.payment.CheckInRecord;

import com.jalnevo.swiper1.objects.CPEvent;
import com.jalnevo.swiper1.objects.EventAttendee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class SyncResponseParser extends BaseXmlHandler {

    /**
     * Parse mode: -1 waits for a reply element, 0 is the event list, 1 is the attendee list, 2 is
     * authentication and 3 is the check-in save, as set in startElement.
     */
    public int state = -1;
    /**
     * Text of the element opened most recently; startElement replaces it each time an element
     * opens while a mode is active. It stays null until the first such element opens.
     */
    public StringBuffer responseBuffer = null;
    public CPEventDao eventDao;
    public EventAttendeeDao attendeeDao;
    /**
     * Holds per-event check-in rows; its deletes and inserts run alongside those of recordDao and
     * attendeeDao, so all three are cleared for an event together.
     */
    public CheckInRecordStore checkIoDao;
    public SyncLogDao syncLogDao;
    public SettingsDao settingsDao;
    public CheckInDao recordDao;
    /**
     * Told the result of a check-in save (mode 3) only; may be null, and the call is then skipped.
     */
    public EventSyncListener syncListener;
    /**
     * Kept between parses and set only in mode 3, so a save reply without SyncStatus reports the
     * value left by an earlier reply ("" at first).
     */
    public String syncStatus;

    /**
     * Builds its own instance of each DAO, so the handler needs only a Context from its caller.
     */
    public SyncResponseParser(Context context) {
        super(context);
        eventDao = new CPEventDao();
        attendeeDao = new EventAttendeeDao();
        checkIoDao = new CheckInRecordStore();
        syncLogDao = new SyncLogDao();
        settingsDao = new SettingsDao();
        recordDao = new CheckInDao();
        syncStatus = "";
    }


    @Override
    public void characters(char[] ac, int i, int j) {

        // Text is dropped while no reply is recognised, and zero-length chunks add nothing.
        if (state == -1 || j == 0) return;

        // A parser may deliver one element's text in several chunks; appending joins them in
        // order, so the JSON in the result is read whole at endElement.
        if (responseBuffer != null) {
            if (ac == null) return;
            try {
                responseBuffer.append(ac, i, j);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        // Modes 2 and 3 go back to -1 when any element ends, while modes 0 and 1 go back only when
        // the result element ends.
        switch (state) {
            case 3:
                if (localName.equalsIgnoreCase("result")) {
                    try {
                        // Save reply: the JSON string is parsed here, and any JSONException skips
                        // the settings write but still reaches the finally block below.
                        JSONObject jObject = new JSONObject(sb2String(responseBuffer));
                        try {
                            // SyncStatus has its own catch, so a reply without it still updates
                            // the device settings.
                            syncStatus = jObject.getString("SyncStatus");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // DeviceStatus, DeviceID and StartDate are required: a missing key throws
                        // to the outer catch and no settings are written. The key to field mapping
                        // is DeviceStatus to firstAnswer, StartDate to secondAnswer, EndDate to
                        // thirdAnswer and DeviceID to fourthAnswer.
                        SwiperAppUtils.eventManager.firstAnswer = jObject.getString("DeviceStatus");
                        SwiperAppUtils.eventManager.fourthAnswer = jObject.getString("DeviceID");
                        SwiperAppUtils.eventManager.secondAnswer = jObject.getString("StartDate");
                        try {
                            // With no EndDate in the reply, thirdAnswer keeps whatever value it
                            // held before.
                            SwiperAppUtils.eventManager.thirdAnswer = jObject.getString("EndDate");
                        } catch (Exception e) {
                            // EndDate may be missing
                        }


                        // Writes all four answers from the shared eventManager to storage at once.
                        settingsDao.setEventSettings(SwiperAppUtils.eventManager);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success or a JSON error, so a registered listener always
                        // hears about a finished save reply, even when the reply could not be
                        // parsed.
                        if (syncListener != null)
                            syncListener.getEventSyncResp(syncStatus);
                    }
                }
                state = -1;
                break;
            case 2:
                if (localName.equalsIgnoreCase("result")) {
                    try {
                        // Authentication reply: updates and saves the same four device settings as
                        // the save reply, but tells no listener.
                        JSONObject jObject = new JSONObject(sb2String(responseBuffer));
                        SwiperAppUtils.eventManager.firstAnswer = jObject.getString("DeviceStatus");
                        SwiperAppUtils.eventManager.fourthAnswer = jObject.getString("DeviceID");
                        SwiperAppUtils.eventManager.secondAnswer = jObject.getString("StartDate");
                        try {
                            SwiperAppUtils.eventManager.thirdAnswer = jObject.getString("EndDate");
                        } catch (Exception e) {
                            // EndDate may be missing
                        }
                        settingsDao.setEventSettings(SwiperAppUtils.eventManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                state = -1;
                break;
            case 1:
                if (localName.equalsIgnoreCase("result")) {
                    try {
                        JSONObject obj;
                        // The server may send one of two plain-text messages in place of JSON. A
                        // match is stored as firstAnswer with the other three answers blanked, so
                        // the stored text shows why sync failed.
                        if (sb2String(responseBuffer).equalsIgnoreCase("Device does not exist")
                                || sb2String(responseBuffer).equalsIgnoreCase("In C&P settings Swiper1 is not checked.")) {
                            SwiperAppUtils.eventManager.firstAnswer = sb2String(responseBuffer);
                            SwiperAppUtils.eventManager.fourthAnswer = "";
                            SwiperAppUtils.eventManager.secondAnswer = "";
                            SwiperAppUtils.eventManager.thirdAnswer = "";
                            settingsDao.setEventSettings(SwiperAppUtils.eventManager);
                            state = -1;
                            // Leaves the switch at once, so no JSON is parsed and no attendee or
                            // check-in data is deleted for this event.
                            break;
                        }
                        obj = new JSONObject(sb2String(responseBuffer));
                        // Local attendees, check-in rows and records for the current event are
                        // removed before any field is read. The eid used here is the one held
                        // before the reply is applied. If a later step throws, the event is left
                        // with fewer rows than before the sync.
                        attendeeDao.Deleteattendeesofaevent(SwiperAppUtils.currentEvent.eid);
                        checkIoDao.Deleteattendeesofaevent(SwiperAppUtils.currentEvent.eid);
                        recordDao.Deleterecordsofaevent(SwiperAppUtils.currentEvent.eid);

                        try {
                            // Each top-level field has its own try, so a missing key leaves the
                            // earlier value on eventManager or currentEvent and the steps after it
                            // still run.
                            SwiperAppUtils.eventManager.firstAnswer = obj.getString("DeviceStatus");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            SwiperAppUtils.eventManager.fourthAnswer = obj.getString("DeviceID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            SwiperAppUtils.eventManager.secondAnswer = obj.getString("StartDate");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            SwiperAppUtils.eventManager.thirdAnswer = obj.getString("EndDate");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        settingsDao.setEventSettings(SwiperAppUtils.eventManager);


                        try {
                            // The current event takes the eid from the reply, and every attendee
                            // and check-in row inserted below is tagged with this eid.
                            SwiperAppUtils.currentEvent.eid = obj.getString("eid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            SwiperAppUtils.currentEvent.eventStatus = obj.getString("EventStatus");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String strurl = obj.getString("SiteURL");
                            if (strurl != null && !strurl.equalsIgnoreCase(""))
                                SwiperAppUtils.currentEvent.SiteURL = strurl;

                            if (SwiperAppUtils.currentEvent.SiteURL != null) {
                                SwiperAppUtils.currentEvent.SiteURL = SwiperAppUtils.currentEvent.SiteURL.replace("http:", "https:");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            SwiperAppUtils.currentEvent.StartTime = obj.getString("EventStartDate");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            SwiperAppUtils.currentEvent.EndTime = obj.getString("EventEndDate");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONArray arr = null;
                        try {
                            // With no AttendeeList, arr stays null. The in-memory attendee list is
                            // then left as it was, even though the stored rows were already
                            // deleted above.
                            arr = obj.getJSONArray("AttendeeList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (arr != null) {
                            // The in-memory attendee list is emptied only when the reply carries
                            // an AttendeeList.
                            SwiperAppUtils.attendees.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                EventAttendee att = new EventAttendee();
                                // This call is not in its own try. A bad entry throws to the outer
                                // catch, which stops the loop and skips the event insert at the
                                // end.
                                JSONObject attobj = arr.getJSONObject(i);

                                // Each attendee field is read on its own, so a missing key leaves
                                // only that field unset and the attendee is still stored.
                                try {
                                    att.attid = attobj.getString("AID");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.attName = attobj.getString("ANAME");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.level = attobj.getString("LNAME");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.levelreportname = attobj.getString("LNAMEREPORTS");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.ticketnumber = attobj.getString("TNO") != null ? attobj.getString("TNO") : "";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.ticketguid = attobj.getString("TGUID");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.isCheckIn = attobj.getString("CurrentStatus");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.LastCheckTime = attobj.getString("LastCheckTime");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    att.note = attobj.getString("CheckInNotes");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // A missing CheckIOList throws to the catch below, so that
                                    // attendee gets no check-in rows but is still inserted.
                                    JSONArray checkarr = attobj.getJSONArray("CheckIOList");
                                    if (checkarr != null) {
                                        for (int ctr = 0; ctr < checkarr.length(); ctr++) {
                                            CheckInRecord checkIO = new CheckInRecord();
                                            // A bad check-in entry ends this attendee's list at
                                            // that point; the rows already inserted stay.
                                            JSONObject checkobj = checkarr.getJSONObject(ctr);
                                            try {
                                                checkIO.serId = checkobj.getString("SFRID");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                checkIO.checkTime = checkobj.getString("CheckTime");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                checkIO.isCheckIn = checkobj.getString("IsCheckIn");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                checkIO.deviceId = checkobj.getString("DID");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The server rows carry no account, attendee or event
                                            // id here, so these are copied from the signed-in
                                            // account, the attendee parsed above and the current
                                            // event.
                                            checkIO.accountNo = SwiperAppUtils.userAccount.accountId;
                                            checkIO.attendeeId = att.attid;
                                            checkIO.eventId = SwiperAppUtils.currentEvent.eid;
                                            checkIoDao.InsertCheckIOonSFRecord(checkIO);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each attendee is tagged with the event's eid and the account id
                                // just before it is stored.
                                att.eid = SwiperAppUtils.currentEvent.eid;
                                att.AccountNo = SwiperAppUtils.userAccount.accountId;
                                attendeeDao.InsertEventAttendee(att);
                            }
                        }
                        try {
                            // The reply's SincDate becomes the event's lastSync, and the event is
                            // then stored with every field read above.
                            SwiperAppUtils.currentEvent.lastSync = obj.getString("SincDate");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs only if nothing above threw to the outer catch.
                        eventDao.InsertEvent(SwiperAppUtils.currentEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    state = -1;
                }
                break;

            // Event list reply: it may be one of the same two plain-text messages as the attendee
            // reply, and those are handled the same way.
            case 0:
                if (localName.equalsIgnoreCase("result")) {
                    try {
                        if (sb2String(responseBuffer).equalsIgnoreCase("Device does not exist")
                                || sb2String(responseBuffer).equalsIgnoreCase("In C&P settings Swiper1 is not checked.")) {
                            SwiperAppUtils.eventManager.firstAnswer = sb2String(responseBuffer);
                            SwiperAppUtils.eventManager.fourthAnswer = "";
                            SwiperAppUtils.eventManager.secondAnswer = "";
                            SwiperAppUtils.eventManager.thirdAnswer = "";
                            settingsDao.setEventSettings(SwiperAppUtils.eventManager);
                            state = -1;
                            break;
                        }

                        JSONObject jObject = new JSONObject(sb2String(responseBuffer));

                        // As in modes 2 and 3, a missing DeviceStatus, DeviceID or StartDate stops
                        // this reply before settings or events are written.
                        SwiperAppUtils.eventManager.firstAnswer = jObject.getString("DeviceStatus");
                        SwiperAppUtils.eventManager.fourthAnswer = jObject.getString("DeviceID");
                        SwiperAppUtils.eventManager.secondAnswer = jObject.getString("StartDate");
                        try {
                            SwiperAppUtils.eventManager.thirdAnswer = jObject.getString("EndDate");
                        } catch (Exception e) {
                            // EndDate may be missing
                        }

                        settingsDao.setEventSettings(SwiperAppUtils.eventManager);

                        JSONArray arr = null;
                        try {
                            // A missing EventList throws to the catch at its end, which also skips
                            // the sync-log write.
                            arr = jObject.getJSONArray("EventList");
                            if (arr != null) {
                                // Called before the loop and paired with
                                // deleteeventwhereisactivefalse after it. Each event inserted in
                                // the loop carries isActive "true", so the pair decides which
                                // stored events are left once the list is applied.
                                eventDao.changeeventisActive();
                                SwiperAppUtils.events.clear();
                                // Entries are read one by one. A missing field leaves that field
                                // unset, while a bad entry ends the loop without running
                                // deleteeventwhereisactivefalse.
                                for (int i = 0; i < arr.length(); i++) {
                                    CPEvent ev = new CPEvent();
                                    JSONObject evobj = arr.getJSONObject(i);

                                    try {
                                        ev.eid = evobj.getString("eid");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ev.name = evobj.getString("ename");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ev.enameinternal = evobj.getString("enameinternal");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ev.StartTime = evobj.getString("StartTime");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ev.EndTime = evobj.getString("EndTime");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        ev.EventAddress = evobj.getString("EventAddress");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        ev.eventStatus = evobj.getString("EventStatus");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Like the attendee reply, each "http:" in the URL becomes
                                        // "https:". Here no stored URL is kept, so a missing
                                        // SiteURL leaves the field unset.
                                        ev.SiteURL = evobj.getString("SiteURL");
                                        if (ev.SiteURL != null) {
                                            ev.SiteURL = ev.SiteURL.replace("http:", "https:");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    ev.isActive = "true";
                                    ev.Accountid = SwiperAppUtils.userAccount.accountId;
                                    // Disabled and Expired events are removed from storage along
                                    // with their attendees, check-in rows and records. Any other
                                    // status inserts the event.
                                    if (ev.eventStatus.equalsIgnoreCase("Disabled") || ev.eventStatus.equalsIgnoreCase("Expired")) {
                                        eventDao.Delete(ev);
                                        attendeeDao.Deleteattendeesofaevent(ev.eid);
                                        checkIoDao.Deleteattendeesofaevent(ev.eid);
                                        recordDao.Deleterecordsofaevent(ev.eid);
                                    } else {
                                        eventDao.InsertEvent(ev);
                                    }
                                }
                                eventDao.deleteeventwhereisactivefalse();
                            }


                            try {
                                // The sync date is stored per account: for account id "42" the key
                                // is "EventTable42".
                                syncLogDao.InsertToSynclog("EventTable" + SwiperAppUtils.userAccount.accountId, jObject.getString("SincDate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    state = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the listener used when a check-in save reply ends. Passing null turns the callback off.
     */
    public void getEventCheckInOutSyncListener(EventSyncListener _sync) {

        this.syncListener = _sync;

    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) {
        // Each element opened during an active mode starts a new buffer, so only the text of the
        // latest element is kept. The element that selects the mode does not get one, because
        // state is still -1 at this check.
        if (state != -1) {
            responseBuffer = new StringBuffer();
        }
        // In modes 0 to 3 an element start only resets the buffer, which is done above. The work
        // happens in endElement.
        switch (state) {
            case 0:
            case 2:
                if (localName.equalsIgnoreCase("result")) {
                }
                break;
            case 1:
                if (localName.equalsIgnoreCase("result")) {
                }
                break;
            case 3:
                if (localName.equalsIgnoreCase("result")) {
                }
                break;
            // Only these four reply names start a mode; any other element while idle is ignored.
            case -1:
                if (localName.equalsIgnoreCase("GetEventListResponse")) {
                    state = 0;
                } else if (localName.equalsIgnoreCase("GetAttendeeListResponse")) {
                    state = 1;
                } else if (localName.equalsIgnoreCase("AuthenticateMobileResponse")) {
                    state = 2;
                } else if (localName.equalsIgnoreCase("SaveCheckedRecordsResponse")) {
                    state = 3;
                }
                break;
        }
    }


}
