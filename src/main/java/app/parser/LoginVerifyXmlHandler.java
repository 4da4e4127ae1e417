/*
 * SAX handler that fills an SmsSettings account, or a static request-code result, from XML.
 * startElement turns capturing on and clears the buffer, characters appends text while capturing,
 * and endElement stores the buffer according to the element name and listState, then clears it. A
 * login or verify-code result element starts a fresh account and clears
 * SwiperAppUtils.userAccount. When that element closes, the account is published only if its
 * ResultCode text was "1".
 */
package app.parser;

import android.content.Context;
import android.util.Log;

import app.payment.SmsSettings;
import app.payment.DisplayPair;

import app.SwiperAppUtils;

import org.xml.sax.Attributes;

/** XML handler for login and verification responses.
 *  Parses both Swiper1LoginResult / Swiper1LoginVerifyCodeResult
 *  (account blocks) and Swiper1LoginRequestCodeResult. */
public class LoginVerifyXmlHandler extends BaseXmlHandler {
    /**
     * Created at the start of each login or verify-code result; field elements assume it already
     * exists.
     */
    public SmsSettings loggedInUser;
    /**
     * Holds the text of the element now open. It is cleared at every start and end, so a container
     * element's own text ends empty once a child has closed.
     */
    public String textBuffer = "";
    /**
     * Turned off at every end tag, so text after a closing child and before the parent closes is
     * dropped.
     */
    public boolean capturing = false;
    /**
     * Filled by Name and Phone, then copied into the account when SMSAccount closes. It is not
     * reset afterwards, so a later Name or Phone outside an SMSAccount writes into the last pair.
     */
    public DisplayPair currentSmsAccount = null;

    // Tracks which result element we are inside so we can filter tag names correctly
    public int listState = 0;

    public LoginVerifyXmlHandler(Context ctx) {
        super(ctx);
    }

    /**
     * SAX may split one element's text over several calls, so chunks are concatenated, not
     * replaced.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (capturing) {
            textBuffer = textBuffer + new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        capturing = false;

        // In state 1 every listed tag is stored on the account, whatever element it is nested in.
        // listState is never reset to 0, so it keeps its last value until another result element
        // starts.
        if (this.listState == 1) {
            if (localName.equalsIgnoreCase("Access_token")) {
                this.loggedInUser.authCode = textBuffer;
            } else if (localName.equalsIgnoreCase("AccountGuid")) {
                this.loggedInUser.accountGuid = textBuffer;
            } else if (localName.equalsIgnoreCase("AccountName")) {
                this.loggedInUser.accountName = textBuffer;
            } else if (localName.equalsIgnoreCase("Ach")) {
                this.loggedInUser.achEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("Amex")) {
                this.loggedInUser.amexEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("ConsumerKey")) {
                this.loggedInUser.clientId = textBuffer;
            } else if (localName.equalsIgnoreCase("ConsumerSecret")) {
                this.loggedInUser.clientSecret = textBuffer;
            } else if (localName.equalsIgnoreCase("CurrencyCode")) {
                this.loggedInUser.currencyCode = textBuffer;
            } else if (localName.equalsIgnoreCase("CustomPaymentType")) {
                this.loggedInUser.customPaymentType = textBuffer;
            } else if (localName.equalsIgnoreCase("Description")) {
                this.loggedInUser.description = textBuffer;
            } else if (localName.equalsIgnoreCase("Discover")) {
                this.loggedInUser.discoverEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("InstanceURL")) {
                this.loggedInUser.instanceUrl = textBuffer;
            } else if (localName.equalsIgnoreCase("Invoice")) {
                this.loggedInUser.invoiceEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("Jcb")) {
                this.loggedInUser.jcbEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("Master")) {
                this.loggedInUser.masterEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("PO")) {
                this.loggedInUser.poEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("Refresh_token")) {
                this.loggedInUser.refreshToken = textBuffer;
            } else if (localName.equalsIgnoreCase("ResultCode")) {
                this.loggedInUser.resultCode = textBuffer;
            } else if (localName.equalsIgnoreCase("Signature")) {
                this.loggedInUser.signature = textBuffer;
            } else if (localName.equalsIgnoreCase("Token_id")) {
                this.loggedInUser.tokenId = textBuffer;
            } else if (localName.equalsIgnoreCase("Visa")) {
                this.loggedInUser.visaEnabled = textBuffer;
            } else if (localName.equalsIgnoreCase("Swiper1LoginResult") || localName.equalsIgnoreCase("Swiper1LoginVerifyCodeResult")) {
                if (this.loggedInUser.resultCode.equalsIgnoreCase("1")) {
                    SwiperAppUtils.userAccount = this.loggedInUser;
                }
            } else if (localName.equalsIgnoreCase("SMSAccountList")) {
                Log.e("SMSAccountList", "SMSAccountList");
            } else if (localName.equalsIgnoreCase("Name") && this.currentSmsAccount != null) {
                this.currentSmsAccount.key = textBuffer;
            } else if (localName.equalsIgnoreCase("Phone") && this.currentSmsAccount != null) {
                this.currentSmsAccount.value = textBuffer;
            } else if (localName.equalsIgnoreCase("SMSAccount")) {
                // A copy is added, so the next SMSAccount's new pair does not alter this entry.
                // Any account entry also sets shoutoutAuto to "true".
                this.loggedInUser.smsAccounts.add(new DisplayPair(this.currentSmsAccount.key, this.currentSmsAccount.value));
                this.loggedInUser.shoutoutAuto = "true";
            } else if (localName.equalsIgnoreCase("Record")) {
                this.loggedInUser.shoutoutRecord = textBuffer;
            } else if (localName.equalsIgnoreCase("Send")) {
                this.loggedInUser.shoutoutSend = textBuffer;
            } else if (localName.equalsIgnoreCase("ShoutOutEnabled")) {
                this.loggedInUser.shoutoutEnabled = textBuffer;
            }
        } else if (this.listState == 2 && localName.equalsIgnoreCase("ResultCode")) {
            SwiperAppUtils.requestCodeResult = textBuffer;
        }
        // Clearing here keeps one element's text from leaking into the next element, even when
        // that element has no start of its own in between.
        textBuffer = "";
    }

    /**
     * Returns the account built by the latest login or verify-code result, or null if none has
     * started yet.
     */
    public SmsSettings getLoggedInUserInfo() {
        return this.loggedInUser;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Every element, container or field, restarts the buffer.
        capturing = true;
        textBuffer = "";
        // The two ifs above the chain are separate, so a login result still falls into the else-if
        // chain below and matches nothing there.
        if (localName.equalsIgnoreCase("Swiper1LoginResult")) {
            this.loggedInUser = new SmsSettings();
            SwiperAppUtils.userAccount = null;
            this.listState = 1;
        }
        // Clears the static result first, so a response without a ResultCode leaves it empty
        // rather than holding an earlier value.
        if (localName.equalsIgnoreCase("Swiper1LoginRequestCodeResult")) {
            SwiperAppUtils.requestCodeResult = "";
            this.listState = 2;
        }
        if (localName.equalsIgnoreCase("Swiper1LoginVerifyCodeResult")) {
            this.loggedInUser = new SmsSettings();
            SwiperAppUtils.userAccount = null;
            this.listState = 1;
        } else if (localName.equalsIgnoreCase("SMSAccountList")) {
            this.loggedInUser.smsAccounts.clear();
        } else if (localName.equalsIgnoreCase("SMSAccount")) {
            this.currentSmsAccount = new DisplayPair();
        } else if (localName.equalsIgnoreCase("ShoutOUTPermission")) {
            // nothing is collected for this element
        }
    }
}
