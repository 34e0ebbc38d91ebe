/*
 * Stores the UI text for three languages and returns entries by position through static lookups,
 * choosing the language row from the languageIndex of a registered MainMIDlet. setMidlet must run
 * before getLabel or getString, because both read midlet.languageIndex and would throw
 * NullPointerException while midlet is null. getString goes through getText, which returns
 * TrialController's default text whenever that is non-null and otherwise indexes activeStrings.
 * getLabel reads the separate commonLabels table directly and never consults the override. Both
 * tables order their rows as English, Traditional Chinese, Simplified Chinese.
 */
package unnamed;

import app.MainMIDlet;

public final class LocaleStrings {
	/**
	 * Rows are languages and columns are message positions. Callers pass a column index to
	 * getString, so a message must sit at the same position in every row. Inserting or removing an
	 * entry in one row shifts every later index and mismatches the languages. For example, index 1
	 * is "Menu", "選單" and "选单" in the three rows.
	 */
	public static final String[][] strings = {
		{
			// English
			"Enable Sound?", "Menu", "Settings", "How to Play", "How to Raise", "Reset Game", "Exit", "Reset Game?",  //for options menu
			"Food", "Lights", "Playtime", "Medicine", "Bath", "Health", "Discipline",  //icons
			"Care Icon \n" + 
			"Select and set Care Icon by pressing a numeric key or direction key.",
			"Key operation \n" + 
			"Select: 1 key, Up, Down, Left, Right key; " +
			"Set: 2 key, Center key; " +
			"Cancel: 3 key, Right softkey.",
			"Clock \n" + 
			"Press 2 key or Set key while no Care Icon is selected to display clock.",
			"Obituary \n" + 
			"When Tamagotchi dies, press 3, Left, Right key " +
			"will switch between the obituary screen and the tomb screen.",
			"Care Icon Guide " +
			"\n" + 
			"Turn on the Care Icon Guide on SETTING to display descriptions of each Care Icon on Main screen.",
			"Game Reset \n" + 
			"To raise a new Tamagotchi, select RESET on MENU.",
			"Mobile Phone Charging \n" + 
			"Charge your mobile phone battery sufficiently. Otherwise, the application may not run properly.",
			"Phone Clock \n" + 
			"Please do not change phone clock to avoid malfunction of Tamagotchi",
			"After a Tamagotchi is born\u2026 \n" + 
			"When a new Tamagotchi calls you, select a Care Icon to look after it.",
			"Care Icon Type 1 \n" + 
			"MEAL \n" + 
			"LIGHTS \n" + 
			"GAME",
			"Care Icon Type 2 \n" + 
			"MEDICINE \n" + 
			"BATH \n" + 
			"DISCIPLINE",
			"Call sign \n" + 
			"Call Sign lights up when Tamagotchi wants you to do something for it!",
			"Why Tamagotchi calls you? \n" + 
			"Reason 1: When HUNGRY or not HAPPY \n" + 
			" Reason 2: Before going to SLEEP \n" + 
			" Reason 3: When SELFISH",
			"HEALTH \n" + 
			"Check your pet's condition on the HEALTH meter.",
			"HUNGRY \n" + 
			"When Tamagotchi is HUNGRY, give it MEAL.",
			"HAPPY \n" + 
			"To make Tamagotchi happier, let it play GAME or give it SNACK.",
			"When night comes \n" + 
			"At night, Tamagotchi goes to sleep. When it falls asleep, turn OFF the LIGHTS.",
			"When it gets sick \n" + 
			"If your Tamagotchi gets sick, the skull icon blinks. In such a case, select MEDICINE for cure.",
			"When it poops \n" + 
			"You select BATH to clean your Tamagotchi.",
			"Discipline Sign \n" + 
			"Type 1:Tamagotchi calls you even when it is not hungry or unhappy. \n" + 
			"Type 2: Tamagotchi does not eat MEAL even when it is hunger. \n" + 
			"Type 3: Tamagotchi does not play GAME when it is unhappy.",
			"Tips \n" + 
			"1. To grow Tamagotchi nice and good, look after it frequently by responding to its Call Signs. \n" + 
			"2. If Tamagotchi shows a Discipline Sign, give it DISCIPLINE. \n" + 
			"3. Giving Tamagotchi too much SNACK may make it sick.  So be careful! ",
			"Yes", "No", "1/4", "Sound: ", "Vibration: ", "Care Icon Guide: ", "Frame: ", "Language: ", "On", "Off", "English", "Simp. Chinese", "Trad. Chinese",
			"Blue", "Pink", "White", "Orange", "ClearBlue",  "SkyBlue", "Back", "Start", "Loading", "Select", "Game Data \n" + 
			"Use EXIT to exit game for proper game data saving.", "Cancel"
		}, {
			// Chinese (Traditional)
			"開啟音效?", "選單", "設定", "操作方法", "飼養方法", "重設遊戲", "结束", "重設遊戲?", //for options menu
			"食物", "電燈", "玩耍", "打針", "洗澡", "健康","紀律", //icons
			"飼養操作 \n輸入數位鍵和方向鍵,選擇並決定飼養標記。", "選擇:1鍵、上、下、左、右鍵 \n決定:2鍵、中央鍵 \n取消:3鍵、右軟鍵",
			"時間顯示 \n未選擇飼養標記時，按下2鍵、決定鍵可顯示時間。", "壽命顯示 \n若Tamagotchi死掉，按3、左、右鍵可将壽命畫面切換至墓碑畫面。",
			"飼養指南 \n把設定的飼養指南選到開，餵養畫面上會顯示各標記的說明。", "遊戲復位 \n若想餵養新的\nTamagotchi，請選擇功能表裏的重定。",
			"手機充電 \n請將手機完全充足電後再使用。電量不足時，遊戲有可能無法正常運行。", "手機時間 \n當游戲開始後請不要改動手機時間以免影響\nTamagotchi進化。",
			"寵物誕生後… \nTamagotchi呼叫您的時候，請選擇飼養標記來餵養他（她）吧。", "飼養標記的種類１ \n餵食 \n電燈 \n玩耍", "飼養標記的種類２ \n打針 \n洗澡 \n紀律",
			"呼叫符號 \nTamagotchi想要做什麼的時候，呼叫符號會點亮！",
			"為什麼會呼叫？ \n其1:“肚子餓了”或者“情緒不高”。 \n其2:睡覺的時候。 \n其3:任性妄為的時候。",
			"檢測儀 \nTamagotchi的狀態可以通過“檢測儀”來確認。",
			"饑餓 \n肚子餓了的話請對其進行餵食。",
			"情緒 \n通過玩耍和餵點心來提高他（她）的情緒吧。",
			"夜晚來臨 \n夜晚Tamagotchi需要休息。睡覺時記住把“電燈”調到\n“關”。",
			"生病了 \n生病時骷髏標記會點亮。選擇“打針”為其治療吧。",
			"大便後 \nTamagotchi解完大便後，選擇“洗澡”來清掃乾淨。",
			"任性標記 \n有時寵物會顯示為任性。這時要選擇“禮儀”。 \n其1:肚子不餓，情緒也很好，但還是要呼叫您。\n其2:肚子餓了，卻不肯進食。 \n其3:情緒不好，卻不願玩遊戲。",
			"養育方法的要點 \n１.要想養成乖寶寶，一定要積極地回應寵物的呼叫，照顧好他（她）。\n２.如果出現了任性標記，一定要選擇“紀律”教導他（她）。 \n３.吃太多點心的話也會生病，需要留心。",
			"是", "否", "1/4", "聲音: ", "震動: ", "飼養指南: ", "框架: ", "語言: ", "開", "關", "英語", "簡體中文", "繁體中文",
			"藍", "粉红", "白", "橙", "清藍", "天藍", "返回", "開始", "載入中", "選擇", "遊戲資料 \n用“结束”離開遊戲來確保遊戲資料儲存", "取消"
					
		}, {
	      // Chinese (Simplified)
			"开启音效?", "选单", "设定", "操作方法", "饲养方法", "遊戲复位", "结束", "遊戲复位?", //for options menu
			"食物", "电灯", "玩耍", "打针", "洗澡", "健康","纪律", //icons
			"饲养操作 \n输入数字键和方向键,选择并决定饲养标记。", "按键操作 \n选择:1键、上、下、左、右键 \n决定:2键、中央键 \n取消:3键、右软键",
			"时间显示 \n未选择饲养标记时，按下2键、决定键可显示时间。", "寿命显示 \n若Tamagotchi死掉，按3、左、右键可将寿命画面切换至墓碑画面。",
			"饲养指南 \n把程序设定的饲养指南选到开，喂养画面上会显示各标记的说明。", "游戏复位 \n若想喂养新的\nTamagotchi，请选择选单里的复位。",
			"手机充电 \n请将手机完全充足电后再使用。电量不足时，游戏有可能无法正常运行。", "手机时间 \n当游戏开始后请不要改动手机时间以免影响\nTamagotchi进化。",
			"宠物诞生后… \nTamagotchi呼叫您的时候，请选择饲养标记来喂养他（她）吧。", "饲养标记的种类１ \n食物 \n电灯 \n玩耍", "饲养标记的种类２ \n打针\n洗澡 \n纪律",
			"呼叫符号 \nTamagotchi想要做什么的时候，呼叫符号会点亮！",
			"为什么会呼叫？ \n其1:“肚子饿了”或者“情绪不高”。 \n其2:睡觉的时候。 \n其3:任性妄为的时候。",
			"检测仪 \nTamagotchi的状态可以通过“检测仪”来确认。",
			"饥饿 \n肚子饿了的话请对其进行喂食。",
			"情绪 \n通过玩耍和喂点心来提高他（她）的情绪吧。",
			"夜晚来临 \n夜晚Tamagotchi需要休息。睡觉时记着住把“电灯”调到“关”。",
			"生病了 \n生病时骷髅标记会点亮。选择“打针”为其治疗吧。",
			"大便后 \nTamagotchi解完大便后，选择“洗澡”来清扫干净。",
			"任性标记 \n有时宠物会显示为任性。这时要选择“纪律”。 \n其1:肚子不饿，情绪也很好，但还是要呼叫您。\n其2:肚子饿了，却不肯进食。 \n其3:情绪不好，却不愿玩游戏。",
			"养育方法的要点 \n１.要想养成乖宝宝，一定要积极地回应宠物的呼叫，照顾好他（她）。\n２.如果出现了任性标记，一定要选择“纪律”教导他（她）。 \n３.吃太多点心的话也会生病，需要留心。",
			"是", "否", "1/4", "声音: ", "震动: ", "饲养指南: ", "框架: ", "语言: ", "开", "关", "英语", "简体中文", "繁体中文",
			"蓝", "粉红", "白", "橙", "清蓝", "天蓝", "返回", "开始", "载入中", "选择", "游戏资料 \n用“结束”离开游戏来确保游戏资料储存", "取消"
		}
	};
   /**
    * getText reads this field, not strings. It starts as the very same array object as strings, so
    * assigning a different table here redirects every getString lookup. Writing into its elements
    * instead changes strings as well.
    */
   public static String[][] activeStrings = strings;
   /**
    * Stays null until setMidlet runs. A later setMidlet call replaces it, and only the latest
    * MainMIDlet's languageIndex is used.
    */
   private static MainMIDlet midlet;
   /**
    * The row index is the language, in the same order as strings. Column 0 is the confirm label,
    * column 1 the select label and column 2 the clock label. The array is fixed at three by three,
    * so any language index or which outside 0 to 2 throws ArrayIndexOutOfBoundsException.
    */
   public static String[][] commonLabels = new String[3][3];
   static {
      commonLabels[0][0] = "Confirm";
      commonLabels[1][0] = "確定";
      commonLabels[2][0] = "确定";
      commonLabels[0][1] = "Select";
      commonLabels[1][1] = "選擇";
      commonLabels[2][1] = "选择";      

      commonLabels[0][2] = "Clock";
      commonLabels[1][2] = "時間";
      commonLabels[2][2] = "时间";


   }
   
   /**
    * Looks up commonLabels directly, without the TrialController override that getString applies.
    * For example, with languageIndex 2 and which 0 it returns "确定".
    */
   public static String getLabel(int which) {
      return commonLabels[midlet.languageIndex][which];
   }
   
   /**
    * Must be called before any lookup, since every later getLabel and getString call reads this
    * MainMIDlet's languageIndex.
    */
   public static void setMidlet(MainMIDlet localMidlet) {
	   midlet = localMidlet;
   }

	/**
	 * Passes the midlet's current language index on to getText. For example, with languageIndex 0
	 * and which 2 it returns "Settings", unless a default text is set, in which case that text
	 * comes back for every which.
	 */
	public static String getString (int which) {
		return getText(midlet.languageIndex, which);
	}
	
	private static String getText (int languageIndex, int localizedTextReference) {
      // Only the side effect of this call matters, since the returned instance is discarded. It
      // runs before getDefaultText is read.
      TrialController.getInstance();
      String defaultText;
      // an override text, when present, replaces every localized string
      if ((defaultText = TrialController.getDefaultText()) != null) {
        return defaultText;
      }
		// Reached only when getDefaultText returned null. Both indices are used unchecked, so an
		// invalid language or position throws ArrayIndexOutOfBoundsException.
		return activeStrings[languageIndex][localizedTextReference];
	}
}
