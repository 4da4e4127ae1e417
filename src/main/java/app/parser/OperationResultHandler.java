/*
 * SAX handler that builds an OperationResult from a payment operation's XML reply. The opening
 * OperationResult tag creates the object. Each known child's end tag copies the text gathered
 * since the last start tag into the matching field. The closing OperationResult tag publishes the
 * object as SwiperAppUtils.lastOperationResult.
 */
package app.parser;

import android.content.Context;

import com.jalnevo.swiper1.objects.OperationResult;

import app.SwiperAppUtils;

import org.xml.sax.Attributes;

public class OperationResultHandler extends BaseXmlHandler {

    public String text = "";
    public boolean reading = false;
    public OperationResult result = null;

    public OperationResultHandler(Context context) {
        super(context);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // Characters are gathered only after a start tag and before the next end tag. The text is
        // cleared at every end tag, so each field receives only its own element's text.
        if (reading)
            text += new String(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        reading = true;
        if (localName.equalsIgnoreCase("OperationResult")) {
            result = new OperationResult();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        reading = false;
        // Tag names are compared ignoring case. An unknown element's text is discarded by the
        // reset at the end of this method.
        if (localName.equalsIgnoreCase("AdditionalInfo")) {
            result.AdditionalInfo = text;
        } else if (localName.equalsIgnoreCase("AuthorizationCode")) {
            result.AuthorizationCode = text;
        } else if (localName.equalsIgnoreCase("EchoInput")) {
            result.EchoInput = text;
        } else if (localName.equalsIgnoreCase("FraudReview")) {
            result.FraudReview = text;
        } else if (localName.equalsIgnoreCase("GatewayTransactionNumber")) {
            result.GatewayTransactionNumber = text;
        } else if (localName.equalsIgnoreCase("ResultCode")) {
            result.ResultCode = text;
        } else if (localName.equalsIgnoreCase("ResultData")) {
            // The result text is also the message shown when the payment is not approved
            SwiperAppUtils.paymentErrorMessage = result.ResultData = text;
        } else if (localName.equalsIgnoreCase("Server")) {
            result.Server = text;
        } else if (localName.equalsIgnoreCase("TransactionNumber")) {
            result.TransactionNumber = text;
        } else if (localName.equalsIgnoreCase("VaultGUID")) {
            result.VaultGUID = text;
        } else if (localName.equalsIgnoreCase("Version")) {
            result.Version = text;
        } else if (localName.equalsIgnoreCase("OperationResult")) {
            // The object is published only when its closing tag arrives, so readers of
            // lastOperationResult see this result only after all of its children were read.
            SwiperAppUtils.lastOperationResult = result;
        }
        text = "";
    }
}
