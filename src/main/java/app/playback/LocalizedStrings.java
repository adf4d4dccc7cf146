/*
 * Returns user-facing UI texts chosen by a language code, from per-language nested holder classes
 * with an English fallback. Each getter compares the stored code against a fixed set of codes with
 * case-insensitive exact equality and falls back to DefaultStrings when nothing matches. The set
 * differs per getter, because a branch can only name a field that the holder class declares. A
 * shared instance comes from getInstance, and setLanguage changes the code it answers for.
 */
package app.playback;

public class LocalizedStrings {

	private String language;
	/**
	 * Shared instance. It is created lazily by getInstance and never replaced.
	 */
	private static LocalizedStrings instance;
	
	/**
	 * Stores the code as given. A null code makes every text getter except getMinLengthMessage
	 * throw NullPointerException, because each one calls equalsIgnoreCase on it. Since the
	 * constructor is public, separate instances can exist beside the shared one.
	 */
	public LocalizedStrings(String language) {
		this.language = language;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The language argument
	 * is used only on the first call, and later calls return the existing instance unchanged, so
	 * use setLanguage to switch.
	 */
	public static synchronized LocalizedStrings getInstance(String language) {
		if (instance == null) {
			instance = new LocalizedStrings(language);
		}
		return instance;
	}
	
	/**
	 * "it" and "ru" fall through to DefaultStrings here, because ItalianStrings and RussianStrings
	 * declare no requiredFieldMessage. Matching is exact apart from case: "PT-BR" matches "pt-br",
	 * but "pt_BR" or "en" gets the English text.
	 */
	public String getRequiredFieldMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.requiredFieldMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.requiredFieldMessage;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.requiredFieldMessage;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.requiredFieldMessage;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.requiredFieldMessage;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.requiredFieldMessage;
		} else {
			return DefaultStrings.requiredFieldMessage;
		}
	}
	
	/**
	 * All eight codes have a branch here. "pt" and "pt-br" both return the PortugueseStrings text,
	 * and the order of the tests does not matter because each one is an exact match.
	 */
	public String getNoInternetMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.noInternetMessage;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.noInternetMessage;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.noInternetMessage;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.noInternetMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.noInternetMessage;
		} else if (language.equalsIgnoreCase("es")) {
			return SpanishStrings.noInternetMessage;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.noInternetMessage;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.noInternetMessage;
		} else {
			return DefaultStrings.noInternetMessage;
		}
	}

	/**
	 * All eight codes are covered. Any other code, such as "en", returns the English
	 * DefaultStrings text.
	 */
	public String getCountryUnavailableMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.countryUnavailableMessage;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.countryUnavailableMessage;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.countryUnavailableMessage;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.countryUnavailableMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.countryUnavailableMessage;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.countryUnavailableMessage;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.countryUnavailableMessage;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.countryUnavailableMessage;
		} else {
			return DefaultStrings.countryUnavailableMessage;
		}
	}

	/**
	 * This is the only getter where "pt-br" and "pt" return different texts: "pt-br" reads
	 * BrazilianPortugueseStrings.onAirLabel.
	 */
	public String getLiveLabel() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.liveLabel;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.liveLabel;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.liveLabel;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.liveLabel;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return BrazilianPortugueseStrings.onAirLabel;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.liveLabel;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.liveLabel;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.liveLabel;
		} else {
			return DefaultStrings.liveLabel;
		}
	}

	public String getOpenAppMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.openAppMessage;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.openAppMessage;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.openAppMessage;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.openAppMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.openAppMessage;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.openAppMessage;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.openAppMessage;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.openAppMessage;
		} else {
			return DefaultStrings.openAppMessage;
		}
	}

	/**
	 * GermanStrings and RussianStrings declare no sendEmailLabel, so their branches read the
	 * differently named fields those classes do have.
	 */
	public String getSendEmailLabel() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.sendEmailLabel;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.sendEmailLabel;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.sendingLabel;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.sendEmailLabel;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.sendEmailLabel;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.sendEmailLabel;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.sendLabel;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.sendEmailLabel;
		} else {
			return DefaultStrings.sendEmailLabel;
		}
	}

	/**
	 * No "de" branch exists here, so German falls through to the English DefaultStrings.sendLabel.
	 */
	public String getSendButtonLabel() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.sendLabel;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.sendLabel;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.sendLabel;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.sendLabel;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.sendLabel;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.sendButtonLabel;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.sendLabel;
		} else {
			return DefaultStrings.sendLabel;
		}
	}

	/**
	 * "de" falls through to DefaultStrings here, because GermanStrings declares no sendingMessage.
	 */
	public String getSendingMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.sendingMessage;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.sendingMessage;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.sendLabel;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.sendingMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.sendingMessage;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.sendingMessage;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.sendingMessage;
		} else {
			return DefaultStrings.sendingMessage;
		}
	}

	/**
	 * "es", "it" and "ru" fall through to DefaultStrings, because their holder classes declare no
	 * invalidEmailMessage.
	 */
	public String getInvalidEmailMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.invalidEmailMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.invalidEmailMessage;
		}else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.invalidEmailMessage;
		}else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.invalidEmailMessage;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.invalidEmailMessage;
		} else {
			return DefaultStrings.invalidEmailMessage;
		}
	}

	/**
	 * Ignores the stored language and always uses the English label. For example, a length of 6
	 * gives "Min: 6".
	 */
	public String getMinLengthMessage(int length) {
		return DefaultStrings.minLengthLabel + " " + length;
	}

	/**
	 * A null or empty code is stored as "pt". For example, after setLanguage("") every getter
	 * returns the Portuguese texts. Only this method is synchronized.
	 */
	public synchronized void setLanguage(String language) {
		if(language == null || language.isEmpty()) {
			this.language = "pt";
		} else {
			this.language = language;
		}
	}
	
	/**
	 * "ro" falls through to DefaultStrings here, because RomanianStrings declares no
	 * genericErrorMessage.
	 */
	public String getGenericErrorMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.genericErrorMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.genericErrorMessage;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.genericErrorMessage;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.genericErrorMessage;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.genericErrorMessage;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.genericErrorMessage;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.genericErrorMessage;
		} else {
			return DefaultStrings.genericErrorMessage;
		}
	}
	
	/**
	 * All eight codes have a branch here.
	 */
	public String getThankYouMessage() {
		if(language.equalsIgnoreCase("pt")) {
			return PortugueseStrings.thankYouMessage;
		} else if(language.equalsIgnoreCase("pt-br")) {
			return PortugueseStrings.thankYouMessage;
		} else if(language.equalsIgnoreCase("es")) {
			return SpanishStrings.thankYouMessage;
		} else if(language.equalsIgnoreCase("de")) {
			return GermanStrings.thankYouMessage;
		} else if(language.equalsIgnoreCase("ro")) {
			return RomanianStrings.thankYouMessage;
		} else if(language.equalsIgnoreCase("fr")) {
			return FrenchStrings.thankYouMessage;
		} else if(language.equalsIgnoreCase("ru")) {
			return RussianStrings.thankYouMessage;
		} else if(language.equalsIgnoreCase("it")) {
			return ItalianStrings.thankYouMessage;
		} else {
			return DefaultStrings.thankYouMessage;
		}
	}
	
	/**
	 * Inherits access to every PortugueseStrings field and adds only onAirLabel, which
	 * getLiveLabel returns for "pt-br".
	 */
	static class BrazilianPortugueseStrings extends PortugueseStrings {
		static String onAirLabel = "NO AR";
	}
	
	/**
	 * Each holder declares only the texts its language has. Because StringsBase declares nothing,
	 * adding a getter branch for a language means first declaring the field in that language's
	 * class, or the reference will not compile.
	 */
	static class PortugueseStrings extends StringsBase {
		static String openAppMessage = "Clique para abrir a aplicação";
		static String noInternetMessage = "Por favor verifique a sua ligação à internet";
		static String sendEmailLabel = "Enviar email";
		static String sendingMessage = "A enviar...";
		static String sendLabel = "Enviar";
		static String requiredFieldMessage = "Campo obrigatório";
		static String invalidEmailMessage = "Email inválido";
		static String thankYouMessage = "Obrigado pela sua mensagem";
		static String genericErrorMessage = "Erro. Por favor, tente novamente mais tarde.";
		static String countryUnavailableMessage = "Este conteúdo não está disponível no seu país";
		static String liveLabel = "Em Direto";
	}
	
	static class SpanishStrings extends StringsBase {
		static String openAppMessage = "Clic aquí para abrir la aplicación";
		static String noInternetMessage = "Por favor verifique su conexión a internet";
		static String sendEmailLabel = "Enviar email";
		static String sendingMessage = "Enviando";
		static String sendLabel = "Enviar";
		static String requiredFieldMessage = "Campo requerido";
		static String thankYouMessage = "Gracias por tu mensaje";
		static String genericErrorMessage = "Error. Por favor, inténtalo de nuevo más tarde.";
		static String countryUnavailableMessage = "Este contenido no está disponible en su país";
		static String liveLabel = "En Vivo";
	}
	
	static class FrenchStrings extends StringsBase {
		static String openAppMessage = "cliquez pour ouvrir l'application";
		static String noInternetMessage = "Vérifiez votre connexion Internet";
		static String sendEmailLabel = "Envoyer un mail";
		static String sendingMessage = "Sending...";
		static String sendLabel = "Envoyer";
		static String genericErrorMessage = "Erreur. Veuillez réessayer plus tard.";
		static String countryUnavailableMessage = "Ce contenu n'est pas disponible dans votre pays";
		static String thankYouMessage = "Merci pour votre message.";
		static String requiredFieldMessage = "obligatoire";
		static String invalidEmailMessage = "E-mail invalide";
		static String liveLabel = "En direct";
	}
	
	static class ItalianStrings extends StringsBase {
		static String openAppMessage = "clicca per aprire l'applicazione";
		static String noInternetMessage = "Verificare la connessione a Internet";
		static String sendEmailLabel = "Invia una email";
		static String sendingMessage = "Sending...";
		static String sendLabel = "Inviare";
		static String genericErrorMessage = "Errore. Per favore, riprovare più tardi.";
		static String countryUnavailableMessage = "Questo contenuto non è disponibile nel vostro paese";
		static String thankYouMessage = "Grazie per il vostro messaggio.";
		static String liveLabel = "In diretta";
	}
	
	/**
	 * Fallback for every getter, so it must declare each field any getter's final else branch
	 * reads. It is the only holder with minLengthLabel.
	 */
	static class DefaultStrings extends StringsBase {
		static String openAppMessage = "Click to open the application";
		static String noInternetMessage = "Please, check your Internet connection";
		static String sendEmailLabel = "Send email";
		static String sendingMessage = "Sending...";
		static String sendLabel = "Send";
		static String requiredFieldMessage = "This field is required";
		static String minLengthLabel = "Min:";
		static String invalidEmailMessage = "Invalid email";
		static String thankYouMessage = "Thank you for your message";
		static String genericErrorMessage = "Something went wrong. Please, try again later";
		static String countryUnavailableMessage = "This content is not available in your country";
		static String liveLabel = "Live";
	}
	
	static class RomanianStrings extends StringsBase {
		static String openAppMessage = "Click to open the application";
		static String noInternetMessage = "Please, check your Internet connection";
		static String sendEmailLabel = "Trimite email";
		static String sendingMessage = "Sending...";
		static String requiredFieldMessage = "This field is required";
		static String invalidEmailMessage = "Invalid email";
		static String thankYouMessage = "Thank you for your message";
		static String countryUnavailableMessage = "Acest conținut nu este disponibil în țara dvs.";
		static String sendLabel = "Trimite";
		static String liveLabel = "Live";
	}

	static class GermanStrings extends StringsBase {
		static String openAppMessage = "Click to open the application";
		static String noInternetMessage = "Bitte überprüfen Sie Ihre Internetverbindung";
		static String sendLabel = "Senden";
		static String requiredFieldMessage = "Pflichtfeld";
		static String thankYouMessage = "Vielen Dank für Ihre Nachricht";
		static String genericErrorMessage = "Etwas ist schief gelaufen. Bitte versuchen Sie es später nochmal";
		static String countryUnavailableMessage = "Dieser Inhalt ist in Ihrem Land nicht verfügbar";
		static String invalidEmailMessage = "ungültige E-Mail";
		static String liveLabel = "Live";
	}
	
	static class RussianStrings extends StringsBase {
		static String openAppMessage = "нажмите, чтобы открыть приложение";
		static String noInternetMessage = "пожалуйста подключения к Интернету";
		static String sendingLabel = "Отправка";
		static String sendLabel = "Отправка";
		static String liveLabel = "Прямой эфир";
		static String sendButtonLabel = "Отправить";
		static String genericErrorMessage = "Что то пошло не так. Пробуйте позже";
		static String countryUnavailableMessage = "Этот контент недоступен в вашей стране";
		static String thankYouMessage = "Спасибо за обращение";
	}

	/**
	 * Empty common supertype of the holders. It provides no shared fields or defaults.
	 */
	static class StringsBase {
	}
}
