/*
 * Holds a card's id, heading, detail text and icon, all set once in the constructor, plus a layout
 * value that can be set later.
 */
package com.valnevan.dwd;

	public class Card {
		public Card(int id, String ueberschrift, String detailtext, int icon) {
			this.ueberschrift = ueberschrift;
			this.detailtext = detailtext;
			this.icon = icon;
			this.id = id;
		}

		/**
		 * Starts at -1 until setLayout is called.
		 */
		private int layout = -1;
		private String ueberschrift;
		private String detailtext;
		private int icon;
		private int id;
		
		public void setLayout(int in){
			layout = in;
		}
		public int getLayout(){
			return layout;
		}
		
		public String getUeberschrift() {
			return ueberschrift;
		}
		public String getDetailtext() {
			return detailtext;
		}
		public int getIcon() {
			return icon;
		}
		public int getId() {
			return id;
		}
	}
