package com.quatenix.office.nhn;

/**
 * The nClicks table: NCLICKS_TABLE[id] is the row of a click id, [0] its id string, [1] its click
 * code, which is also the screen of the usage event, [2] its category and [3] its action. Ids
 * that no click sends have a null row; ids past the end have none.
 */
public interface INClicks {

	String[][] NCLICKS_TABLE = Rows.create();

	/**
	 * Builds NCLICKS_TABLE. Clicks made on a document's screens come in threes (word, slide, cell),
	 * as NHNService.sendNClicks(type, word, slide, cell) picks them; their screen starts with the kind.
	 */
	final class Rows {
		private static final int SIZE = 615;

		private static String[][] create() {
			String[][] table = new String[SIZE][];

			// intro: sent on every start of the splash
			row(table, 1, "intro", "app", "start");

			// home: the start screen with the recent documents
			row(table, 2, "home", "actionbar", "search_app");
			row(table, 3, "home", "actionbar", "new_document");
			row(table, 4, "home", "recent_list", "open_file");
			row(table, 6, "home", "recent_list", "new_document");
			row(table, 7, "home", "button", "open_ndrive");
			row(table, 8, "home", "button", "open_file_manager");
			row(table, 9, "home", "button", "new_document");

			// the new-document menu
			row(table, 10, "new_document", "menu", "word");
			row(table, 11, "new_document", "menu", "slide");
			row(table, 12, "new_document", "menu", "cell");
			row(table, 13, "new_document", "menu", "form");
			row(table, 14, "new_document", "menu", "close");

			// the licence screen
			kinds(table, 537, 578, 556, "license", "actionbar", "back");

			// the share menu of a document
			kinds(table, 580, 604, 592, "share_menu", "menu", "send_url");
			kinds(table, 581, 605, 593, "share_menu", "menu", "send_mail");
			kinds(table, 582, 606, 594, "share_menu", "menu", "send_another_app");

			// the URL-share screen
			kinds(table, 583, 607, 595, "url_share", "actionbar", "back");
			kinds(table, 584, 608, 596, "url_share", "link", "delete");
			kinds(table, 585, 609, 597, "url_share", "send", "sms");
			kinds(table, 586, 610, 598, "url_share", "send", "mail");
			kinds(table, 587, 611, 599, "url_share", "send", "line");
			kinds(table, 588, 612, 600, "url_share", "send", "band");
			kinds(table, 589, 613, 601, "url_share", "send", "kakaotalk");
			kinds(table, 590, 614, 602, "url_share", "send", "another_app");

			return table;
		}

		private static void kinds(String[][] table, int word, int slide, int cell, String screen, String category, String action) {
			row(table, word, "word_" + screen, category, action);
			row(table, slide, "slide_" + screen, category, action);
			row(table, cell, "cell_" + screen, category, action);
		}

		/**
		 * The id string is the screen, category and action joined by dots.
		 */
		private static void row(String[][] table, int id, String screen, String category, String action) {
			table[id] = new String[] {screen + "." + category + "." + action, screen, category, action};
		}
	}
}
