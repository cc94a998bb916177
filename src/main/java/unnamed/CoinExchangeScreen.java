/*
 * Lets the player trade Starleaf Coin for Blood Coin. GameState.coinValues is shared: index 0
 * holds the Starleaf Coin balance, index 1 the Blood Coin given per Starleaf Coin, and index 2 the
 * amount being sent. paint draws the balances, the rate and the amount box, then calls
 * updateAmount, so a left or right key held down (set by keyPressed, cleared by keyReleased) steps
 * the amount once per repaint. Fire sends protocol 9005, onMessage credits the amount when the
 * reply reports success, and reset clears the shared array and returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CoinExchangeScreen extends BaseScreen
{
    /**
     * Height of one orange text line (ascent plus descent), used to move down between the two
     * balance rows.
     */
    private int lineSpacing;
    /**
     * Largest Blood Coin amount the current Starleaf balance can buy, fixed when the screen is
     * built.
     */
    private int maxExchange;
    private int amount;
    private String rateText;
    /**
     * 0 while no arrow is held, 1 while the amount is rising, 2 while it is falling; read by
     * updateAmount on each paint.
     */
    private byte direction;
    
    public CoinExchangeScreen(final GameCanvas gameCanvas) {
        super(gameCanvas);
        this.direction = 0;
        this.lineSpacing = Fonts.orange.ascent + Fonts.orange.descent;
        // Example: 3 Starleaf Coin at a rate of 50 gives a maximum of 150 Blood Coin.
        this.maxExchange = GameState.coinValues[0] * GameState.coinValues[1];
        // Built once, so later changes to coinValues do not show in this text until a new screen
        // is created.
        this.rateText = "Exchange Rate: 1 Starleaf Coin = " + GameState.coinValues[1] + " Blood Coin, so you can exchange a maximum of " + this.maxExchange + " Blood Coin.";
    }
    
    public final void paint(final Graphics graphics) {
        this.host.paintSelector(graphics, (byte)9, (byte)0);
        // The first row starts below the label, button and line header images, plus 4 pixels of
        // gap.
        int n = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 4;
        Fonts.orange.drawString(graphics, "Blood Coin: ", 5, n, 4);
        Fonts.orange.drawString(graphics, String.valueOf(GameState.currentScreen.stats.bloodCoin), 5 + Fonts.orange.textWidth("Blood Coin: ".toCharArray()), n, 4);
        final int n2 = (n += this.lineSpacing);
        Fonts.orange.drawString(graphics, "Starleaf Coin: ", 5, n2, 4);
        Fonts.orange.drawString(graphics, String.valueOf(GameState.coinValues[0]), 5 + Fonts.orange.textWidth("Starleaf Coin: ".toCharArray()), n2, 4);
        final int n3 = n2 + this.lineSpacing;
        // drawWrappedAt's return value, plus 10 pixels, becomes the y of the prompt, so a rate
        // text that wraps onto more lines pushes everything below it down.
        final int n4 = Fonts.orange.drawWrappedAt(graphics, this.rateText, 5, n3, 166, 4) + 10;
        final int n5 = Fonts.orange.drawWrappedAt(graphics, "Please input Blood Coin: ", 5, n4, 166, 4);
        // The box is 166 wide from x 5, and its height is the yellow font ascent plus twice
        // (palette length + 2), the same inset that the arrows and the amount use below.
        DrawUtil.drawPanelWithBorder(graphics, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4608894, 5, n5, 166, Fonts.yellow.ascent + 2 * (GameAssets.paletteColors.length + 2));
        // x 88 is the middle of the 5..171 span of the box.
        Fonts.yellow.drawString(graphics, String.valueOf(this.amount), 88, n5 + GameAssets.paletteColors.length + 2, 1);
        // The left arrow is the selector image mirrored, set inside the left border and centred
        // vertically on the amount text.
        DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage, 5 + GameAssets.paletteColors.length + 4, n5 + GameAssets.paletteColors.length + 2 + (Fonts.yellow.ascent - GameAssets.arrowSelImage.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);
        // The right arrow uses the unmirrored image, with its right edge set the same inset in
        // from the box's right side at x 171.
        graphics.drawImage(GameAssets.arrowSelImage, 171 - GameAssets.paletteColors.length - 4 - GameAssets.arrowSelImage.getWidth(), n5 + GameAssets.paletteColors.length + 2 + (Fonts.yellow.ascent - GameAssets.arrowSelImage.getHeight()) / 2, 0);
        this.host.paintButtons(graphics, "EXCHANGE", "BACK", false);
        // Stepping happens here rather than in a timer, so the speed of a held arrow follows the
        // repaint rate.
        this.updateAmount();
    }
    
    public final void keyPressed(final int n) {
        // Left lowers and right raises the amount. Only direction is set here; updateAmount does
        // the change on the next paint.
        if (Fonts.isLeft(n, false)) {
            this.direction = 2;
            return;
        }
        if (Fonts.isRight(n, false)) {
            this.direction = 1;
            return;
        }
        if (Fonts.isFire(n, false)) {
            // A zero amount is refused with a prompt before any request is sent.
            if (this.amount == 0) {
                this.host.dialog = new MessageBox(this.host, "PLEASE INPUT BLOOD COIN.", (byte)0);
                return;
            }
            // Checks the amount against the Starleaf limit worked out in the constructor.
            if (this.amount > this.maxExchange) {
                this.host.dialog = new MessageBox(this.host, "YOUR STARLEAF COIN IS NOT ENOUGH.", (byte)0);
                return;
            }
            // Stored in the shared array so that onMessage credits exactly the amount sent.
            GameState.coinValues[2] = this.amount;
            this.host.request((byte)0, true, true, (short)9005, GameState.serverUrl);
        }
        else if (Fonts.isBack(n)) {
            // Back leaves the screen without sending anything.
            this.reset();
        }
    }
    
    public final void keyReleased(final int n) {
        // Any key release stops stepping, whichever key it was.
        this.direction = 0;
    }
    
    public final void onCommand(final byte b) {
    }
    
    public final void reset() {
        // Clears the shared coin array. onMessage therefore reads coinValues[2] before it calls
        // this.
        this.host.panel = null;
        GameState.coinValues = null;
        this.host.returnToMenu();
    }
    
    public final void onVisibilityChange(final boolean b) {
    }
    
    public final void onMessage(final ServerRequest serverRequest, final byte b) {
        // A null request is ignored. Only protocol 9005 is handled, and any other result code does
        // nothing.
        if (serverRequest == null) {
            return;
        }
        switch (serverRequest.protocolId) {
            case 9005: {
                switch (b) {
                    case 1: {
                        final ItemStats stats = GameState.currentScreen.stats;
                        // On result 1 the local balance is raised by the sent amount, with no new
                        // balance read from the reply.
                        stats.bloodCoin += GameState.coinValues[2];
                        this.host.dialog = new MessageBox(this.host, "CONGRATULATION, THE BLOOD COINS HAVE DEPOSITED YOUR ACCOUNT.", (byte)0);
                        this.reset();
                        return;
                    }
                    case 2: {
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)(-1)), (byte)0);
                        return;
                    }
                    case 3: {
                        // Result 3 shows the server's own message in upper case, falling back to
                        // the generic error when that message is empty.
                        if (!StringUtil.isEmpty(GameState.errorMessage)) {
                            this.host.dialog = new MessageBox(this.host, GameState.errorMessage.toUpperCase(), (byte)0);
                            return;
                        }
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)(-1)), (byte)0);
                        return;
                    }
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }
    
    // Steps the amount by one coin rate per frame while a direction key is held
    private void updateAmount() {
        switch (this.direction) {
            case 1: {
                // Raises the amount only if it stays within the maximum. Example: with a maximum
                // of 150, a rate of 50 and an amount of 150, the sum of 200 is refused and the
                // amount stays at 150.
                if (this.amount + GameState.coinValues[1] <= this.maxExchange) {
                    this.amount += GameState.coinValues[1];
                    return;
                }
                break;
            }
            case 2: {
                // Lowers the amount only if it stays at zero or above, so the amount always
                // remains a multiple of the rate.
                if (this.amount - GameState.coinValues[1] >= 0) {
                    this.amount -= GameState.coinValues[1];
                }
                break;
            }
            default:
                break;
        }
    }
}
