package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TraineeListScreen extends Screen {

    public TraineeListScreen(Game host) {
        super(host);
        this.visibleRows = (208 - Assets.bgBtnImage.getHeight() - Assets.bgLineImage.getHeight() - 8) / rowHeight;
        update();
    }

	public final void paint(Graphics g) {
        Game.paintBackground(g, (byte) 2);
		int itemY;
		int y = 0;
		Keys.titleFont.drawText(g, unitList.title, 5, 3 + (14 - Keys.titleFont.height) / 2, 4);
		Game.drawNumberIconsCentered(g, 88, 208 - Assets.arrowSelImage[0].getHeight(), GameData.currentScreen.town.gold);
		g.drawImage(Assets.arrowLabelImage, 141 - Assets.arrowLabelImage.getWidth() * 2, 3 + (14 - Assets.arrowLabelImage.getHeight()) / 2, 0);
		Drawing.drawIcon(g, Assets.arrowLabelImage, 171 - Assets.arrowLabelImage.getWidth(), 3 + (14 - Assets.arrowLabelImage.getHeight()) / 2, Drawing.iconFrame);
		Keys.boldFont.drawText(g, "1", 141 - Assets.arrowLabelImage.getWidth() - Drawing.textWidth(Keys.boldFont, "1"), 2 + (14 - Keys.boldFont.height) / 2, 4);
		Keys.boldFont.drawText(g, "3", 173 - Assets.arrowLabelImage.getWidth(), 2 + (14 - Keys.boldFont.height) / 2, 4);
		Keys.normalFont.drawText(g, String.valueOf(String.valueOf(GameData.page) + "/" + String.valueOf(GameData.pageCount)), 156 - Assets.arrowLabelImage.getWidth(), 3 + (14 - Keys.normalFont.height) / 2, 1);
		itemY = Assets.bgBtnImage.getHeight() + Assets.bgLineImage.getHeight() + 4;
		if (showingList) {
			if (unitList.size() == 0) {
				Keys.normalFont.drawText(g, Sounds.getPromptMessage((byte) 42), 5, itemY + 40, 166, 4);
				host.paintButtons(g, null, "BACK", false);
				return;
			}
			int width = 180 - 8;
			if (scrollBar != null) {
				scrollBar.draw(g, 182 - Assets.scrollImage.getWidth() - 8, itemY, scrollPixels);
				width = 180 - 8 - (2 + Assets.scrollImage.getWidth());
			}
			int firstRow = scrollOffset;
			int visibleEnd = scrollOffset + visibleRows;
            int rowEnd = (visibleEnd < rowCount) ? visibleEnd : rowCount;
            for (int i = firstRow; i < rowEnd; ++i) {
                Weapon armor;
                if ((armor = unitList.getWeapon(i)) == null)
                    continue;
                if (i == selectedIndex) {
                    Drawing.fillRect(g, 4082797, 2, itemY - Keys.getFont((byte) 0).spacing / 2, width, rowHeight);
                    if (detailText != null) {
                        detailText.drawScroll(g, 5, itemY, width - 6);
                    }
                } else if (armor.enabled) {
                    Keys.getFont((byte) 2).drawText(g, String.valueOf(armor.description) + "(" + armor.level + ")", 5, itemY, 5, width - 6, 4);
                } else {
                    Keys.getFont((byte) 3).drawText(g, String.valueOf(armor.description) + "(" + armor.level + ")", 5, itemY, 5, width - 6, 4);
                }
                itemY += rowHeight;
            }
            if (host.overlay == null) {
                if (menuItems == null || menuItems.isEmpty()) {
                    host.paintButtons(g, null, "BACK", false);
                } else {
                    host.paintButtons(g, "MENU", "BACK", false);
                }
            }
		} else {
			if (GameData.selectedUnit > 0) {
				Drawing.fillRect(g, 4082797, 2, itemY - Keys.smallFont.spacing / 2, 170 - Assets.scrollImage.getWidth(), Keys.smallFont.height + Keys.smallFont.spacing);
				Keys.smallFont.drawText(g, Sounds.professionNames[GameData.selectedUnit - 1], 5, itemY, 4);
				g.drawImage(Assets.bgLineImage, 0, 118, 0);
				int x = 0;
				int y2 = 118 + (Assets.bgLineImage.getHeight() + 2);
				Drawing.drawFrame(g, Assets.bgBagImage, 5, y2, 2, Assets.bgBagImage.getWidth() / 2, Assets.bgBagImage.getHeight(), 0);
				Drawing.drawFrame(g, Assets.iconSkillsImage, 5 + (Assets.bgBagImage.getWidth() / 2 - Assets.iconSkillsImage.getWidth() / Sounds.professionNames.length) / 2, y2 + (Assets.bgBagImage.getHeight() - Assets.iconSkillsImage.getHeight()) / 2, Sounds.professionNames.length, Assets.iconSkillsImage.getWidth() / Sounds.professionNames.length, Assets.iconSkillsImage.getHeight(), GameData.selectedUnit - 1);
				Keys.smallFont.drawText(g, Sounds.professionNames[GameData.selectedUnit - 1], 5 + Assets.bgBagImage.getWidth() / 2 + 2, y2, 4);
				y2 += Assets.bgBagImage.getHeight() + 2;
				Keys.normalFont.drawText(g, Sounds.getProfessionDescription(GameData.selectedUnit), 5, y2, 166, 4);
				host.paintButtons(g, "TRAIN", "BACK", false);
			} else {
				Keys.normalFont.drawText(g, Sounds.getPromptMessage((byte) 42), 5, itemY + 40, 166, 4);
				host.paintButtons(g, null, "BACK", false);
			}
		}
	}

	public final void keyPressed(int k) {
		if (Keys.isLeft(k)) {
			if (GameData.page > 1) {
				--GameData.page;
				host.request((byte) 0, true, true, (short) 2003, GameData.unionName);
			}
		} else if (Keys.isRight(k)) {
			if (GameData.page < GameData.pageCount) {
				++GameData.page;
				host.request((byte) 0, true, true, (short) 2003, GameData.unionName);
			}
		} else if (Keys.isUp(k, false)) {
			if (selectedIndex > 0) {
				--selectedIndex;
				if (selectedIndex < scrollOffset) {
					--scrollOffset;
					scrollPixels -= visibleRows * rowHeight / rowCount;
				}
				rebuildMenu();
			}
		} else if (Keys.isDown(k, false)) {
			if (selectedIndex < unitList.size() - 1) {
				++selectedIndex;
				if (selectedIndex >= scrollOffset + visibleRows) {
					++scrollOffset;
					scrollPixels += visibleRows * rowHeight / rowCount;
				}
				rebuildMenu();
			}
		} else if (Keys.isFire(k, false)) {
			if (!showingList) {
				host.request((byte) 0, true, true, (short) 2015, GameData.unionName);
			} else {
				GameData.selectedItem = unitList.getWeapon(selectedIndex);
				if (GameData.selectedItem == null) {
					return;
				}
				if (menuItems != null && !menuItems.isEmpty()) {
					host.selectList = new ItemMenu(host, Keys.boldFont, null, menuItems, true, true);
				} else if (GameData.selectedItem.enabled && GameData.selectedItem.sortOrder <= 0) {
					host.request((byte) 0, true, true, (short) 2016, GameData.unionName);
				} else if (!GameData.selectedItem.enabled && GameData.selectedItem.sortOrder > 0) {
					GameData.checkLevel = GameData.selectedItem.sortOrder;
					host.request((byte) 0, true, true, (short) 2014, GameData.unionName);
				}
			}
		} else if (Keys.isBack(k)) {
			reset();
		}
	}

	public final void keyReleased(int k) {
	}

	public final void onCommand(byte id) {
		if (GameData.selectedItem == null)
			return;
		if (menuItems != null && id < menuItems.size()) {
			MenuOption option = (MenuOption) menuItems.elementAt(id);
			switch (option.actionId) {
			case -123:
				host.overlay = new ItemInfoScreen(host);
				return;
			case -122:
				host.request((byte) 0, true, true, (short) 2016, GameData.unionName);
				return;
			case 31:
				GameData.checkLevel = GameData.selectedItem.sortOrder;
				host.request((byte) 0, true, true, (short) 2014, GameData.unionName);
				return;
			}
		} else {
			GameData.selectedItem = null;
		}
	}

	public final void reset() {
		GameData.page = 1;
		GameData.pageCount = 1;
		host.panel = null;
		if (host.effect != null) {
			host.effect.reset();
		}
		unitList.release();
		GameData.selectedUnit = -1;
		unitList = null;
		if (menuItems != null) {
			menuItems.removeAllElements();
		}
		menuItems = null;
	}

	public final void onVisibilityChange(boolean visible) {
	}

	public final void onMessage(Event m, byte r) {
		if (m == null)
			return;
		switch (m.protocolId) {
		case 2003:
			switch (r) {
			case 1:
				update();
				return;
			case 2:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) -1), (byte) 0);
				return;
			default:
				return;
			}
		case 2015:
			switch (r) {
			case 1:
				GameData.currentScreen.applyUnitData(new short[] { (short) GameData.selectedUnit, 0, 375 });
				update();
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 21), (byte) 0);
				return;
			case 2:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 13), (byte) 0);
				return;
			case 4:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 17), (byte) 0);
				return;
			default:
				return;
			}
		case 2014:
			switch (r) {
			case 1:
				host.overlay = new ItemMakeScreen(host, (byte) 2);
				return;
			case 2:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) -1), (byte) 0);
				return;
			default:
				return;
			}
		case 2016:
			switch (r) {
			case 1:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 21), (byte) 0);
				GameData.currentScreen.town.gold -= GameData.selectedItem.rowHeight;
				GameData.selectedItem = null;
				unitList.removeUnit(selectedIndex);
				if (selectedIndex >= unitList.size() && selectedIndex > 0) {
					--selectedIndex;
				}
				rebuildMenu();
				rowCount = unitList.size();
				if (rowCount > visibleRows) {
					scrollBar = new ScrollBar(visibleRows * rowHeight, rowCount * rowHeight);
					if (scrollOffset > 0) {
						--scrollOffset;
					}
					if (rowCount > 0) {
						scrollPixels = scrollOffset * (visibleRows * rowHeight / rowCount);
					} else {
						scrollPixels = 0;
					}
				} else {
					scrollBar = null;
				}
				return;
			case 2:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 18), (byte) 0);
				return;
			case 4:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 15), (byte) 0);
				return;
			case 5:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 19), (byte) 0);
				return;
			case 6:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 13), (byte) 0);
				return;
			case 7:
				host.dialog = new DialogScreen(host, Sounds.getErrorMessage((byte) 20), (byte) 0);
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	public final void update() {
		scrollOffset = 0;
		selectedIndex = 0;
		if (GameData.currentScreen.findUnit(GameData.selectedUnit) != null) {
			showingList = true;
		} else {
			showingList = false;
		}
		rowCount = unitList.size();
		if (rowCount > visibleRows) {
			scrollBar = new ScrollBar(visibleRows * rowHeight, rowCount * rowHeight);
		} else {
			scrollBar = null;
		}
		rebuildMenu();
	}

	private void rebuildMenu() {
		if (menuItems == null) {
			menuItems = new Vector();
		} else {
			menuItems.removeAllElements();
		}
		Weapon armor;
		if ((armor = unitList.getWeapon(selectedIndex)) == null) {
			return;
		}
		if (armor.enabled) {
			detailText = new ItemView(Keys.getFont((byte) 2), String.valueOf(armor.description) + "(" + armor.level + ")", 176, 208);
		} else {
			detailText = new ItemView(Keys.getFont((byte) 3), String.valueOf(armor.description) + "(" + armor.level + ")", 176, 208);
		}
		new ItemView(Keys.smallFont, armor.description, 176, 208);
		if (showingList) {
			menuItems.addElement(new MenuOption("VIEW", (byte) -123, true));
			if (armor.enabled) {
				menuItems.addElement(new MenuOption("TRAIN", (byte) -122, true));
			}
			if (armor.sortOrder > 0) {
				menuItems.addElement(new MenuOption("CHECK", (byte) 31, true));
			}
		}
	}

    private byte rowHeight = (byte) (Keys.normalFont.height + Keys.normalFont.spacing);
	private Vector menuItems;
	private ItemView detailText;
    private int scrollPixels;
    private ScrollBar scrollBar;
    private boolean showingList;
    private int visibleRows;
    private int rowCount;
    private Card unitList = host.session.getActiveTeam().card;
    private int scrollOffset;
    private byte selectedIndex;
}
