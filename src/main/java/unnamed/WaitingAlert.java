/*
 * Shows a centred message box with a countdown and a CANCEL button while an invite waits for an
 * answer. Kinds 1 and 2 both wait 30 seconds with the same text. Back dismisses the alert, resets
 * GameState.replyFlag and sends the request for its kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ======================================================================
// Class: WaitingAlert
// ======================================================================
public final class WaitingAlert extends Screen {

    private int     durationSeconds;
    private byte    kind;
    private long    startMillis;
    private String  message;

    public WaitingAlert( GameCanvas parent, byte type ) {
        super( parent );
        this.kind = type;
        System.out.println( "-----Notify: Create WaitingAlert-----" );
        // Any other kind leaves the message null and the duration at 0.
        switch( this.kind ) {
		case 1:
			this.durationSeconds = 30;
			this.message = "INVITE HAS SENT, PLEASE WAITING FOR RESPONSE.";
			break;

		case 2:
			this.durationSeconds = 30;
			this.message = "INVITE HAS SENT, PLEASE WAITING FOR RESPONSE.";
			break;
		}
		// The countdown runs from construction, not from the first draw.
		this.startMillis = System.currentTimeMillis();
    }

    public final void draw(Graphics g) {
		// Box height fits the wrapped message, 10 px of padding above it and a row for the
		// countdown below it.
		int boxHeight = ( 20 + Fonts.white.layoutLines( this.message, 176 - 10 * 2 ).length * (Fonts.white.ascent + Fonts.white.descent) ) + ( 5 + Fonts.white.ascent );
		int boxY = ( 208 - boxHeight ) / 2;
		DrawUtil.drawPanelWithBorder( g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 10, boxY, 176 - 10 * 2, boxHeight );
		Fonts.white.drawWrappedAt( g, this.message, 20, boxY + 10, 176 - 20 * 2, Graphics.LEFT );
        
        // Whole elapsed seconds are subtracted, so after 12.8 s a 30 s wait shows "18 Seconds".
        // Values of 60 or more show whole minutes, and 0 or below shows "0 Seconds" without
        // closing the alert.
        int countdownSeconds = this.durationSeconds - (int)( ( System.currentTimeMillis() - this.startMillis ) / 1000L );
        String timeText = new StringBuffer().append( countdownSeconds / 60 ).append( " Minutes" ).toString();
        if ( countdownSeconds <= 0 ) {
            timeText = "0 Seconds";
        } else if ( countdownSeconds < 60 ) {
            timeText = new StringBuffer().append( countdownSeconds ).append( " Seconds" ).toString();
        } 

		Fonts.white.drawString( g, timeText, (176 / 2), boxY + boxHeight - ( 10 + Fonts.white.ascent ), Graphics.HCENTER );
		this.parent.paintButtons( g, null, "CANCEL", true );
    }

	/**
	 * Only Back acts, but true is returned for every key.
	 */
	public final boolean keyPressed( int keyCode ) {
		if ( Fonts.isBack( keyCode ) ) {
			this.dismissAlert();
		} 
		return true;
	}
    /**
     * The parent dialog is cleared only if it is a WaitingAlert. replyFlag is then reset, and
     * request 3030 (kind 1) or 4003 (kind 2) is sent.
     */
    private void dismissAlert() {
		if ( this.parent.dialog != null && this.parent.dialog instanceof WaitingAlert ) {
			this.parent.dialog = null;
		}
		this.message = null;
		switch( this.kind ) {
		case 1:
			GameState.replyFlag = 0;
			this.parent.request( (byte) 0, false, false, (short) 3030, GameState.serverUrl );
			return;

		case 2:
			GameState.replyFlag = 0;
			this.parent.request( (byte) 0, false, false, (short) 4003, GameState.serverUrl );
		}
    }

    public final boolean goBack() {
        return false;
    }

    public final void handleEvent( ServerRequest req, byte errCode ) {}
}
