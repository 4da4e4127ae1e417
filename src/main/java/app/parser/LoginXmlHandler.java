/*
 * SAX handler that builds an SmsSettings from a login or verify-code response and sets
 * SwiperAppUtils.isWaitingForResponse from its ResultCode. startElement clears the buffer and
 * turns capturing on, characters appends text, and endElement copies the buffer into the field
 * named by the tag, then clears it. Starting either result element creates the account and resets
 * the flag to false. A ResultCode of "1" sets the flag to true.
 */
package app.parser;

import android.content.Context;

import app.payment.SmsSettings;

import app.SwiperAppUtils;

import org.xml.sax.Attributes;

public class LoginXmlHandler extends BaseXmlHandler {
    /**
     * Created only when a result element starts, so every field element must sit inside one.
     */
    public SmsSettings loggedInUser;
    /**
     * Reset at every start and end tag, so it holds only the text of the innermost element now
     * closing.
     */
    public String textBuffer = "";
    /**
     * False after any end tag, so text that follows a closed child is not collected.
     */
    public boolean capturing = false;

    public LoginXmlHandler(Context ctx) {
        super(ctx);
    }

    /**
     * Text of one element can arrive in several calls, so pieces are appended in order.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (capturing) {
            String value = new String(ch, start, length);
            textBuffer = textBuffer + value;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        capturing = false;

        // Tags are matched without case and without regard to which parent they sit in, so a
        // repeated tag overwrites the earlier value.
        if (localName.equalsIgnoreCase("Access_token")) {
            loggedInUser.authCode = textBuffer;
        } else if (localName.equalsIgnoreCase("AccountGuid")) {
            loggedInUser.accountGuid = textBuffer;
        } else if (localName.equalsIgnoreCase("AccountName")) {
            loggedInUser.accountName = textBuffer;
        } else if (localName.equalsIgnoreCase("Ach")) {
            loggedInUser.achEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("Amex")) {
            loggedInUser.amexEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("ConsumerKey")) {
            loggedInUser.clientId = textBuffer;
        } else if (localName.equalsIgnoreCase("ConsumerSecret")) {
            loggedInUser.clientSecret = textBuffer;
        } else if (localName.equalsIgnoreCase("CurrencyCode")) {
            loggedInUser.currencyCode = textBuffer;
        } else if (localName.equalsIgnoreCase("Description")) {
            loggedInUser.description = textBuffer;
        } else if (localName.equalsIgnoreCase("Discover")) {
            loggedInUser.discoverEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("InstanceURL")) {
            loggedInUser.instanceUrl = textBuffer;
        } else if (localName.equalsIgnoreCase("Invoice")) {
            loggedInUser.invoiceEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("Jcb")) {
            loggedInUser.jcbEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("Master")) {
            loggedInUser.masterEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("PO")) {
            loggedInUser.poEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("Refresh_token")) {
            loggedInUser.refreshToken = textBuffer;
        } else if (localName.equalsIgnoreCase("ResultCode")) {
            loggedInUser.resultCode = textBuffer;
            // Any result code other than "1" leaves the flag as startElement set it, which is
            // false.
            if (loggedInUser.resultCode.equalsIgnoreCase("1")) {
                SwiperAppUtils.isWaitingForResponse = true;
            }
        } else if (localName.equalsIgnoreCase("Signature")) {
            loggedInUser.signature = textBuffer;
        } else if (localName.equalsIgnoreCase("Token_id")) {
            loggedInUser.tokenId = textBuffer;
        } else if (localName.equalsIgnoreCase("Visa")) {
            loggedInUser.visaEnabled = textBuffer;
        } else if (localName.equalsIgnoreCase("Swiper1LoginResult")) {
            // This check runs again when the result element closes. It needs ResultCode to have
            // been parsed, because resultCode is otherwise whatever SmsSettings starts with.
            if (loggedInUser.resultCode.equalsIgnoreCase("1")) { SwiperAppUtils.isWaitingForResponse = true; }

        }
        // Clearing here keeps each field's value to its own text.
        textBuffer = "";
    }

    /**
     * Returns the account from the most recent result element, or null before any has started.
     */
    public SmsSettings getLoggedInUserInfo(){
        return this.loggedInUser;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        capturing = true;
        textBuffer = "";
        // Both result element names start the same fresh account; any other element returns early
        // and leaves the flag untouched.
        if (localName.equalsIgnoreCase("Swiper1LoginResult")) {
            this.loggedInUser = new SmsSettings();
        } else if (localName.equalsIgnoreCase("Swiper1LoginVerifyCodeResult")) {
            this.loggedInUser = new SmsSettings();
        } else {
            return;
        }
        // Reached only for the two result elements, so each new response starts with the flag
        // false until a ResultCode of "1" arrives.
        SwiperAppUtils.isWaitingForResponse = false;
    }
}
