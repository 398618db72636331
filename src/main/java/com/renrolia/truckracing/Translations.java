/*
 * Holds the game's text as one shared table that maps English label text to the text of the chosen
 * language, and rewrites the labels of a component tree through that table. Each load method sets
 * the language code and the mirrored flag, then clears and refills the table. translate looks a
 * string up and falls back to the string itself, and translateTree walks a scene applying
 * translate to every BitmapFont and TtfLabel it finds. switchLanguage steps to the next language
 * in a cycle, skipping a step when its AppUtil check fails: it turns the current scene back to
 * English keys through a reversed table, loads the next table, saves its code through
 * RecordStorage and translates the scene again. All state is static, so one language is active for
 * the whole program at a time.
 */
package com.renrolia.truckracing;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.AppUtil;
import unnamed.BitmapFont;
import unnamed.Component;
import unnamed.Director;
import unnamed.RecordStorage;
import unnamed.TtfLabel;

/**
 * Static-only holder of the active translation table, its language code and its mirrored flag;
 * every method reads or replaces these shared fields.
 */
public final class Translations {

    private static Vector items = new Vector(30);
    /**
     * Active table, keyed by the exact English label text (or the identifier "helpTxt") with the
     * shown text as value. Lookups are exact and case-sensitive, so a label only changes when its
     * whole text, spaces and punctuation included, equals a key. It starts empty, so until a
     * loader runs translate returns every string unchanged, "helpTxt" included.
     */
    private static Hashtable strings = new Hashtable(64);
    /**
     * Class object taken from a throwaway instance, so translateTree can test children with
     * isAssignableFrom and also match subclasses of BitmapFont.
     */
    private static Class itemClass = (new BitmapFont(null, null)).getClass();
    /**
     * Same idea for TtfLabel children, which translateTree handles without the relayout step.
     */
    private static Class textClass = (new TtfLabel()).getClass();
    /**
     * Code of the active table: "en", "es", "br", "be" or "ar" as set by the loaders.
     * switchLanguage picks the next language from it and getLanguageName maps it to a display
     * name. It starts as "en" even though the table stays empty until a loader runs.
     */
    static String language = "en";
    // set for languages whose labels must be laid out again after translation
    private static boolean mirrored = false;

    static {
        new StringBuffer();
        new Vector();
    }

    /**
     * Makes English active. The labels are already written in English, so the table needs only the
     * help entry, whose key is an identifier rather than display text.
     */
    public static void loadEnglish() {
        Translations.language = "en";
        Translations.mirrored = false;
        // Clearing first means no entry of the previous language survives. Every English label
        // except the help text then falls through translate unchanged.
        strings.clear();
        // Without this entry, translate("helpTxt", ...) would return the identifier itself,
        // because a missing key falls back to the key.
        strings.put("helpTxt", "Finish the race before your opponents to win!\n"
                + "You can improve your truck buying some tunning parts, but you need to win some money first!\n\n"
                + "(Keypad)\n"
                + "Acceleration is automatic. 4 and 6 are for turning left and right. 8 for braking.\n\n"
                + "(Touch)\n"
                + "Acceleration is automatic. Left third of the screen to turn left. Right third of the screen to turn right. Center bottom of the screen to brake.");
    }

    /**
     * Makes "es" active, with the flag cleared so translateTree does no relayout. The keys match
     * the English label text used across the game.
     */
    public static void loadSpanish() {
        Translations.language = "es";
        Translations.mirrored = false;
        // Every loader clears before filling, so switching never mixes entries from two languages.
        strings.clear();
        strings.put("Race", "Carrera");
        strings.put("Options", "Opciones");
        strings.put("Info", "Info");
        strings.put("Quit", "Salir");
        strings.put("loading...", "cargando...");
        strings.put("Cold Air Intake", "Valvulas");
        strings.put("Cam-shaft", "Árbol del levas");
        strings.put("Intake Manifold", "Colector de admisión");
        strings.put("Fuel Injectors", "Inyectores");
        strings.put("Big brake kit", " Kit de frenos grandes");
        strings.put("Sport brake pads", "Pastillas de freno deportivas");
        strings.put("Ceramic disks", "Discos cerámicos");
        strings.put("Racing calipers", "Calibrador deportivo");
        strings.put("Weight shedding", "Bajar peso");
        strings.put("Carbon swaybar", "Estabilizadoras de Carbono");
        strings.put("Race chassis", "Chasis deportivo");
        strings.put("Air suspension", "Suspensión neumatica");
        strings.put("High flow exhaust", "Flujo de escape alto");
        strings.put("Race differentials", "Diferencial de carreras");
        strings.put("Racing headers", "Escape de carreras");
        strings.put("Cylinder heads", "Culata de carreras");
        strings.put("Master cylinder", "Cilindro maestro");
        strings.put("Sports gearbox", "Caja de cambios deportivas");
        strings.put("Aluminum flywheel", "Volante de inercia");
        strings.put("Carbon clutch", "Embrague de carbono");
        strings.put("Decal Color", "Color de los vinilos");
        strings.put("Truck Color", "Color del camión");
        strings.put("Wheels", "Ruedas");
        strings.put("Decal", "Diseño");
        strings.put("Start Race", "Comenzar carrera");
        strings.put("Map", "Circuito");
        strings.put("Back", "Atras");
        strings.put("Owned", "Comprado");
        strings.put("In Use", "En uso");
        strings.put("Cash: ${}", "Dinero: ${}");
        strings.put("Laps", "Vueltas");
        strings.put("Lap", "Vuelta");
        strings.put("Best lap", "Mejor vuelta");
        strings.put("Acceleration", "Aceleración");
        strings.put("Top Speed", "Velocidad");
        strings.put("Cornering", "Control");
        strings.put("Sound", "Sonido");
        strings.put("Low", "Bajo");
        strings.put("Med", "Med");
        strings.put("High", "Alto");
        strings.put("Save scene", "Guardar escena");
        strings.put("Help", "Ayuda");
        strings.put("About", "Acerca de");
        strings.put("Language", "Lenguaje");
        strings.put("TIME", "TIEMPO");
        strings.put("Total", "Total");
        strings.put("click to continue", "Clicka para continuar");
        strings.put("click 5 to continue", "Clicka 5 para continuar");
        strings.put("Resume", "Continuar");
        strings.put("Restart", "Reiniciar");
        strings.put("Leave Race", "Abandonar");
        // Single words such as "On" and "Off" need their own entries, because a lookup never
        // splits a label into parts.
        strings.put("On", "Sí");
        strings.put("Off", "no");
        // Combined labels such as "Sound:Low" are keyed separately for the same reason: translate
        // only matches whole strings, so "Sound:Low" would not be built from the "Sound" and "Low"
        // entries.
        strings.put("Sound:Low", "Sonido:Bajo");
        strings.put("Sound:Med", "Sonido:Med");
        strings.put("Sound:High", "Sonido:Alto");
        strings.put("Sound:Off", "Sonido:No");
        strings.put("Sound:On", "Sonido:Sí");
        strings.put("Sound Off", "Sonido No");
        strings.put("Sound On", "Sonido Sí");
        // The key holds a literal double-quote character, so it only matches a label whose text
        // contains that exact character.
        strings.put("17\" Wheels", "Ruedas de 17\"");
        strings.put("18\" Wheels", "Ruedas de 18\"");
        strings.put("19\" Wheels", "Ruedas de 19\"");
        strings.put("20\" Wheels", "Ruedas de 20\"");
        strings.put("Decal 1", "Vinilo 1");
        strings.put("Decal 2", "Vinilo 2");
        strings.put("Decal 3", "Vinilo 3");
        strings.put("Decal 4", "Vinilo 4");
        strings.put("Map 1", "Circuito 1");
        strings.put("Map 2", "Circuito 2");
        strings.put("Map 3", "Circuito 3");
        strings.put("Map 4", "Circuito 4");
        strings.put("( 3 Laps )", "( 3 Vueltas )");
        // The help text is keyed by an identifier instead of its English wording, which keeps the
        // key short. The English loader maps the same identifier.
        strings.put("helpTxt", "Termina la carrera antes que tus oponentes para ganar!\n"
                + "Puedes mejorar y tunear tu camión comprando piezas, pero antes necesitas ganar para conseguir dinero!\n\n"
                + "(Teclado)\n"
                + "La aceleración es automática. 4 y 6 giran a izquierda y derecha respectivamente, con 8 frenamos.\n\n"
                + "(Tactil)\n"
                + "La aceleración es automática. Toca el lado izquierdo para girar a la izquierda. Toca el lado derecho para girar a la derecha. Toca el centro y abajo para frenar");
    }

    /**
     * Makes the "br" code active, with the flag cleared. The key set is the same as in the "es"
     * loader, so both cover the same labels.
     */
    public static void loadPortuguese() {
        Translations.language = "br";
        Translations.mirrored = false;
        strings.clear();
        strings.put("Race", "Corrida");
        strings.put("Options", "Opções");
        strings.put("Info", "Info");
        strings.put("Quit", "Sair");
        strings.put("loading...", "carregando...");
        strings.put("Cold Air Intake", "Entrada de Ar Frio");
        strings.put("Cam-shaft", "Eixo de Comando de Válvulas");
        strings.put("Intake Manifold", "Coletor");
        strings.put("Fuel Injectors", "Injetores de Combustível");
        strings.put("Big brake kit", "Grande kit de freios");
        strings.put("Sport brake pads", "Pastilhas de freio esportivo");
        strings.put("Ceramic disks", "Pastilhas de cerâmica");
        strings.put("Racing calipers", "Paquímetros de corrida");
        strings.put("Weight shedding", "Redução de peso");
        strings.put("Carbon swaybar", "Barra estabilizadora de carbono");
        strings.put("Race chassis", "Chassi de corrida");
        strings.put("Air suspension", "Suspensão a ar");
        strings.put("High flow exhaust", "Escapamento esportivo");
        strings.put("Race differentials", "Diferenciais de corrida");
        strings.put("Racing headers", "Coletor de escapamento esportivo");
        strings.put("Cylinder heads", "Cabeçote do motor");
        strings.put("Master cylinder", "Cilindro mestre");
        strings.put("Sports gearbox", "Câmbio esportivo");
        strings.put("Aluminum flywheel", "Volante do motor em alumínio");
        strings.put("Carbon clutch", "Embreagem de carbono");
        strings.put("Decal Color", "Cor do Decalque");
        strings.put("Truck Color", "Cor do caminhão");
        strings.put("Wheels", "Rodas");
        strings.put("Decal", "Decalque");
        strings.put("Start Race", "Começar Corrida");
        strings.put("Map", "Mapa");
        strings.put("Back", "Voltar");
        strings.put("Owned", "Já possui");
        strings.put("In Use", "Em Uso");
        strings.put("Cash: ${}", "Dinheiro: {}");
        strings.put("Laps", "Voltas");
        strings.put("Lap", "Volta");
        strings.put("Best lap", "Melhor volta");
        strings.put("Acceleration", "Aceleração");
        strings.put("Top Speed", "Velocidade");
        strings.put("Cornering", "Fechando");
        strings.put("Sound", "Som");
        strings.put("Low", "Baixo");
        strings.put("Med", "Méd");
        strings.put("High", "Alto");
        strings.put("Save scene", "Salvar a cena");
        strings.put("Help", "Ajuda");
        strings.put("About", "Sobre");
        strings.put("Language", "Idioma");
        strings.put("TIME", "TEMPO");
        strings.put("Total", "Total");
        strings.put("click to continue", "clique para continuar");
        strings.put("click 5 to continue", "clique 5 para continuar");
        strings.put("Resume", "Continuar");
        strings.put("Restart", "Reiniciar");
        strings.put("Leave Race", "Deixar a Corrida");
        strings.put("On", "Sim");
        strings.put("Off", "Não");
        strings.put("Sound:Low", "Som:Baixo");
        strings.put("Sound:Med", "Som:Med");
        strings.put("Sound:High", "Som:Alto");
        strings.put("Sound:Off", "Som:Não");
        strings.put("Sound:On", "Som:Sim");
        strings.put("Sound Off", "Som Não");
        strings.put("Sound On", "Som Sim");
        strings.put("17\" Wheels", "Rodas 17\"");
        strings.put("18\" Wheels", "Rodas 18\"");
        strings.put("19\" Wheels", "Rodas 19\"");
        strings.put("20\" Wheels", "Rodas 20\"");
        strings.put("Decal 1", "Decalque 1");
        strings.put("Decal 2", "Decalque 2");
        strings.put("Decal 3", "Decalque 3");
        strings.put("Decal 4", "Decalque 4");
        strings.put("Map 1", "Mapa 1");
        strings.put("Map 2", "Mapa 2");
        strings.put("Map 3", "Mapa 3");
        strings.put("Map 4", "Mapa 4");
        strings.put("( 3 Laps )", "( 3 Voltas )");
        strings.put("helpTxt", "Terminar a corrida antes de seus adversários para ganhar!\n"
                + "Você pode melhorar seu caminhão comprando algumas peças de tunagem, mas você precisa ganhar um pouco de dinheiro antes!\n\n"
                + "(Teclado)\n"
                + "Aceleração é automática. 4 e 6 são para virar à esquerda e à direita. 8 para frear.\n\n"
                + "(Toque)\n"
                + "Aceleração é automática. Terço esquerdo da tela para virar à esquerda. Terço direito da tela para virar à direita. Parte inferior central da tela para frear.");
    }

    /**
     * Makes the "be" code active and sets mirrored, so translateTree lays BitmapFont labels out
     * again and changes their alignment after translation. Values are written as Unicode escapes;
     * the keys are the same English texts as in the other loaders.
     */
    public static void loadBengali() {
        Translations.language = "be";
        // Set here and in the "ar" loader only; the other three loaders clear it. Each loader sets
        // it before filling the table.
        Translations.mirrored = true;
        strings.clear();
        strings.put("Race", "\u09b0\u09c7\u09b8");
        strings.put("Options", "\u09ac\u09bf\u0995\u09b2\u09cd\u09aa");
        strings.put("Info", "\u09a4\u09a5\u09cd\u09af");
        strings.put("Quit", "\u09aa\u09b0\u09bf\u09a4\u09cd\u09af\u09be\u0997");
        strings.put("loading...", "\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...");
        strings.put("Cold Air Intake", "\u0995\u09cb\u09b2\u09cd\u09a1 \u098f\u09df\u09be\u09b0 \u0987\u09a8\u099f\u09c7\u0995");
        strings.put("Cam-shaft", "\u0995\u09cd\u09af\u09be\u09ae-\u09b8\u09cd\u09af\u09be\u09ab\u09cd\u099f");
        strings.put("Intake Manifold", "\u0987\u09a8\u099f\u09c7\u0995 \u09ae\u09cd\u09af\u09be\u09a8\u09bf\u09ab\u09cb\u09b2\u09cd\u09a1");
        strings.put("Fuel Injectors", "\u09ab\u09c1\u09df\u09c7\u09b2 \u0987\u099e\u09cd\u099c\u09c7\u0995\u09cd\u099f\u09b0\u09b8\u09cd");
        strings.put("Big brake kit", "\u09ac\u09a1\u09bc \u09ac\u09cd\u09b0\u09c7\u0995 \u0995\u09bf\u099f");
        strings.put("Sport brake pads", "\u09b8\u09cd\u09aa\u09cb\u09b0\u09cd\u099f \u09ac\u09cd\u09b0\u09c7\u0995 \u09aa\u09cd\u09af\u09be\u09a1\u09b8\u09cd");
        strings.put("Ceramic disks", "\u09b8\u09c7\u09b0\u09be\u09ae\u09bf\u0995 \u09a1\u09bf\u09b8\u09cd\u0995\u09b8\u09cd");
        strings.put("Racing calipers", "\u09b0\u09c7\u09b8\u09bf\u0982 \u0995\u09cd\u09af\u09be\u09b2\u09bf\u09aa\u09be\u09b0\u09b8\u09cd");
        strings.put("Weight shedding", "\u0993\u099c\u09a8 \u09b9\u09cd\u09b0\u09be\u09b8 \u0995\u09b0\u09be");
        strings.put("Carbon swaybar", "\u0995\u09be\u09b0\u09cd\u09ac\u09a8 \u09b8\u09df\u09ac\u09be\u09b0");
        strings.put("Race chassis", "\u09b0\u09c7\u09b8 \u099a\u09c7\u09b8\u09bf\u09b8\u09cd");
        strings.put("Air suspension", "\u098f\u09df\u09be\u09b0 \u09b8\u09be\u09b8\u09aa\u09c7\u09a8\u09cd\u09b8\u09a8");
        strings.put("High flow exhaust", "\u09b9\u09be\u0987 \u09ab\u09cd\u09b2\u09cb \u098f\u0995\u09cd\u09b8\u099c\u09b8\u09cd\u099f");
        strings.put("Race differentials", "\u09b0\u09c7\u09b8 \u09a1\u09bf\u09ab\u09be\u09b0\u09c7\u09a8\u09cd\u09b8\u09bf\u09df\u09be\u09b2");
        strings.put("Racing headers", "\u09b0\u09c7\u09b8\u09bf\u0982 \u09b9\u09c7\u09a1\u09be\u09b0\u09b8\u09cd");
        strings.put("Cylinder heads", "\u09b8\u09bf\u09b2\u09bf\u09a8\u09cd\u09a1\u09be\u09b0 \u09b9\u09c7\u09a1\u09b8\u09cd");
        strings.put("Master cylinder", "\u09aa\u09cd\u09b0\u09a7\u09be\u09a8 \u09b8\u09bf\u09b2\u09bf\u09a8\u09cd\u09a1\u09be\u09b0");
        strings.put("Sports gearbox", "\u09b8\u09cd\u09aa\u09cb\u09b0\u09cd\u099f\u09b8\u09cd \u0997\u09bf\u09df\u09be\u09b0\u09ac\u0995\u09cd\u09b8");
        strings.put("Aluminum flywheel", "\u0985\u09cd\u09af\u09be\u09b2\u09c1\u09ae\u09bf\u09a8\u09bf\u09df\u09be\u09ae \u09ab\u09cd\u09b2\u09be\u0987\u09b9\u09c1\u0987\u09b2");
        strings.put("Carbon clutch", "\u0995\u09be\u09b0\u09cd\u09ac\u09a8 \u0995\u09cd\u09b2\u09be\u099a");
        strings.put("Decal Color", "\u09a1\u09bf\u0995\u09b2 \u09b0\u0982");
        strings.put("Truck Color", "\u09a6\u09c7\u09b2 \u09ae\u09be\u09b2\u09ac\u09be\u09b9\u09c0 \u0997\u09be\u09a1\u09bc\u09c0 \u09b0\u0999");
        strings.put("Wheels", "\u099a\u09be\u0995\u09be");
        strings.put("Decal", "\u09a1\u09bf\u0995\u09b2");
        strings.put("Start Race", "\u09b0\u09c7\u09b8 \u09b6\u09c1\u09b0\u09c1");
        strings.put("Map", "\u09ae\u09be\u09a8\u099a\u09bf\u09a4\u09cd\u09b0");
        strings.put("Back", "\u09aa\u09bf\u099b\u09a8\u09c7 \u09af\u09be\u09a8");
        strings.put("Owned", "\u09ae\u09be\u09b2\u09bf\u0995\u09be\u09a8\u09be");
        strings.put("In Use", "\u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0");
        strings.put("Cash: ${}", "\u09a8\u0997\u09a6: {}");
        strings.put("Laps", "\u09aa\u09be\u0995");
        strings.put("Lap", "\u09aa\u09be\u0995");
        strings.put("Best lap", "\u09b6\u09cd\u09b0\u09c7\u09b7\u09cd\u09a0 \u09ad\u09be\u0981\u099c");
        strings.put("Acceleration", "\u0997\u09a4\u09bf \u09ac\u09c3\u09a6\u09cd\u09a7\u09bf");
        strings.put("Top Speed", "\u09ac\u09c7\u0997");
        strings.put("Cornering", "\u0995\u09cb\u09a3\u09a0\u09be\u09b8\u09be");
        strings.put("Sound", "\u09a7\u09cd\u09ac\u09a8\u09bf");
        strings.put("Low", "\u09a8\u09bf\u09ae\u09cd\u09a8");
        strings.put("Med", "\u09ae\u09a7\u09cd\u09af\u09ae");
        strings.put("High", "\u0989\u099a\u09cd\u099a");
        strings.put("Save scene", "\u09a6\u09c3\u09b6\u09cd\u09af \u09b8\u09c7\u09ad \u0995\u09b0\u09c1\u09a8");
        strings.put("Help", "\u09b8\u09be\u09b9\u09be\u09af\u09cd\u09af");
        strings.put("About", "\u09b8\u09ae\u09cd\u09aa\u09b0\u09cd\u0995\u09c7");
        strings.put("Language", "\u09ad\u09be\u09b7\u09be");
        strings.put("TIME", "\u09b8\u09ae\u09df");
        strings.put("Total", "\u09ae\u09cb\u099f");
        strings.put("click to continue", "\u099a\u09be\u09b2\u09bf\u09df\u09c7 \u09af\u09c7\u09a4\u09c7 \u0995\u09cd\u09b2\u09bf\u0995 \u0995\u09b0\u09c1\u09a8");
        strings.put("click 5 to continue", "\u099a\u09be\u09b2\u09bf\u09af\u09bc\u09c7 \u09af\u09c7\u09a4\u09c7 5 \u0995\u09cd\u09b2\u09bf\u0995 \u0995\u09b0\u09c1\u09a8");
        strings.put("Resume", "\u09aa\u09c1\u09a8\u09b0\u09be\u09ae\u09cd\u09ad");
        strings.put("Restart", "\u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09c1\u09b0\u09c1 \u0995\u09b0\u09c1\u09a8");
        strings.put("Leave Race", "\u09b0\u09c7\u09b8 \u099b\u09be\u09a1\u09bc\u09c1\u09a8");
        strings.put("On", "\u09b9\u09cd\u09af\u09be\u0981");
        strings.put("Off", "\u09a8\u09be");
        strings.put("Sound:Low", "\u09a7\u09cd\u09ac\u09a8\u09bf:\u09a8\u09bf\u09ae\u09cd\u09a8");
        strings.put("Sound:Med", "\u09a7\u09cd\u09ac\u09a8\u09bf:\u09ae\u09a7\u09cd\u09af\u09ae");
        strings.put("Sound:High", "\u09a7\u09cd\u09ac\u09a8\u09bf:\u0989\u099a\u09cd\u099a");
        strings.put("Sound:Off", "\u09a7\u09cd\u09ac\u09a8\u09bf:\u09ac\u09a8\u09cd\u09a7");
        strings.put("Sound:On", "\u09a7\u09cd\u09ac\u09a8\u09bf:\u099a\u09be\u09b2\u09c1");
        strings.put("Sound Off", "\u09a7\u09cd\u09ac\u09a8\u09bf \u09ac\u09a8\u09cd\u09a7");
        strings.put("Sound On", "\u09a7\u09cd\u09ac\u09a8\u09bf \u099a\u09be\u09b2\u09c1");
        strings.put("17\" Wheels", "\u099a\u09be\u0995\u09be 17\"");
        strings.put("18\" Wheels", "\u099a\u09be\u0995\u09be 18\"");
        strings.put("19\" Wheels", "\u099a\u09be\u0995\u09be 19\"");
        strings.put("20\" Wheels", "\u099a\u09be\u0995\u09be 20\"");
        strings.put("Decal 1", "\u09a1\u09bf\u0995\u09b2 1");
        strings.put("Decal 2", "\u09a1\u09bf\u0995\u09b2 2");
        strings.put("Decal 3", "\u09a1\u09bf\u0995\u09b2 3");
        strings.put("Decal 4", "\u09a1\u09bf\u0995\u09b2 4");
        strings.put("Map 1", "\u09ae\u09be\u09a8\u099a\u09bf\u09a4\u09cd\u09b0 1");
        strings.put("Map 2", "\u09ae\u09be\u09a8\u099a\u09bf\u09a4\u09cd\u09b0 2");
        strings.put("Map 3", "\u09ae\u09be\u09a8\u099a\u09bf\u09a4\u09cd\u09b0 3");
        strings.put("Map 4", "\u09ae\u09be\u09a8\u099a\u09bf\u09a4\u09cd\u09b0 4");
        strings.put("( 3 Laps )", "( 3 \u09b0\u09bf\u099f\u09be\u09b0\u09cd\u09a8\u09b8 )");
        strings.put("helpTxt", "\u0986\u09aa\u09a8\u09be\u09b0 \u09ac\u09bf\u09b0\u09cb\u09a7\u09c0\u09a6\u09c7\u09b0 \u099c\u09af\u09bc \u0986\u0997\u09c7 \u09b0\u09c7\u09b8 \u09b6\u09c7\u09b7!\n"
                + "\u0986\u09aa\u09a8\u09bf \u0995\u09bf\u099b\u09c1 \u0985\u0982\u09b6 \u0995\u09c7\u09a8\u09be\u09b0 \u0986\u09aa\u09a8\u09be\u09b0 \u0997\u09be\u09a1\u09bc\u09c0 \u0989\u09a8\u09cd\u09a8\u09a4 \u0995\u09b0\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8, \u0995\u09bf\u09a8\u09cd\u09a4\u09c1 \u0986\u09aa\u09a8\u09bf \u09aa\u09cd\u09b0\u09a5\u09ae \u0995\u09bf\u099b\u09c1 \u099f\u09be\u0995\u09be \u099c\u09af\u09bc \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7!\n\n"
                + "(Keypad)\n "
                + "\u09a4\u09cd\u09ac\u09b0\u09be\u09a3\u09cd\u09ac\u09bf\u09a4 \u09b8\u09cd\u09ac\u09af\u09bc\u0982\u0995\u09cd\u09b0\u09bf\u09af\u09bc \u09b9\u09af\u09bc. 4 \u098f\u09ac\u0982 6 \u09ac\u09be\u09ae\u09c7 \u098f\u09ac\u0982 \u09a1\u09be\u09a8\u09c7 \u09ac\u09be\u0981\u0995 \u099c\u09a8\u09cd\u09af. \u0997\u09a4\u09bf\u09b0\u09c7\u09be\u09a7 \u099c\u09a8\u09cd\u09af 8.\n\n"
                + "(\u099f\u09be\u099a)\n "
                + "\u09a4\u09cd\u09ac\u09b0\u09be\u09a3\u09cd\u09ac\u09bf\u09a4 \u09b8\u09cd\u09ac\u09af\u09bc\u0982\u0995\u09cd\u09b0\u09bf\u09af\u09bc \u09b9\u09af\u09bc. \u09ac\u09be\u09ae\u09c7 \u0998\u09c1\u09b0\u09bf\u09af\u09bc\u09c7 \u09aa\u09b0\u09cd\u09a6\u09be\u09b0 \u09ac\u09be\u09ae \u09a4\u09c3\u09a4\u09c0\u09af\u09bc. \u09a1\u09be\u09a8 \u099a\u09be\u09b2\u09c1 \u09aa\u09b0\u09cd\u09a6\u09be\u09b0 \u09a1\u09be\u09a8 \u09a4\u09c3\u09a4\u09c0\u09af\u09bc. \u09ac\u09cd\u09b0\u09c7\u0995 \u0995\u09b0\u09be\u09b0 \u09aa\u09b0\u09cd\u09a6\u09be\u09b0 \u09a8\u09c0\u099a\u09c7 \u0995\u09c7\u09a8\u09cd\u09a6\u09cd\u09b0.");
    }

    /**
     * Makes the "ar" code active and sets mirrored, like the "be" loader. switchLanguage only
     * calls it when AppUtil.supportsArabicForms() returns true.
     */
    public static void loadArabic() {
        Translations.language = "ar";
        Translations.mirrored = true;
        strings.clear();
        strings.put("Race", "\u0633\u0628\u0627\u0642");
        strings.put("Options", "\u062e\u064a\u0627\u0631\u0627\u062a");
        strings.put("Info", "\u0645\u0639\u0644\u0648\u0645\u0627\u062a");
        strings.put("Quit", "\u0627\u0633\u062a\u0642\u0627\u0644");
        strings.put("loading...", "\u062a\u062d\u0645\u064a\u0644 ... ");
        strings.put("Cold Air Intake", "\u0643\u0645\u064a\u0629 \u0627\u0644\u0647\u0648\u0627\u0621 \u0627\u0644\u0628\u0627\u0631\u062f\u0629");
        strings.put("Cam-shaft", "\u0643\u0627\u0645\u064a\u0631\u0627-\u0631\u0645\u062d");
        strings.put("Intake Manifold", "\u0645\u0634\u0639\u0628 \u0627\u0644\u0633\u062d\u0628");
        strings.put("Fuel Injectors", "\u062d\u0627\u0642\u0646 \u0627\u0644\u0648\u0642\u0648\u062f");
        strings.put("Big brake kit", "\u0645\u062c\u0645\u0648\u0639\u0629 \u0641\u0631\u0627\u0645\u0644 \u0643\u0628\u064a\u0631\u0629");
        strings.put("Sport brake pads", "\u0645\u0646\u0635\u0627\u062a \u0627\u0644\u0641\u0631\u0627\u0645\u0644 \u0627\u0644\u0631\u064a\u0627\u0636\u0629");
        strings.put("Ceramic disks", "\u0623\u0642\u0631\u0627\u0635 \u0627\u0644\u0633\u064a\u0631\u0627\u0645\u064a\u0643");
        strings.put("Racing calipers", "\u0645\u0633\u0627\u0645\u064a\u0643 \u0627\u0644\u0633\u0628\u0627\u0642");
        strings.put("Weight shedding", "\u062a\u0633\u0644\u064a\u0637 \u0627\u0644\u0648\u0632\u0646");
        strings.put("Carbon swaybar", "\u0642\u0636\u064a\u0628 \u0627\u0644\u062a\u0645\u0627\u064a\u0644 \u0627\u0644\u0643\u0631\u0628\u0648\u0646\u064a");
        strings.put("Race chassis", "\u0634\u0627\u0633\u064a\u0647 \u0627\u0644\u0633\u0628\u0627\u0642");
        strings.put("Air suspension", "\u062a\u0639\u0644\u064a\u0642 \u0647\u0648\u0627\u0626\u064a");
        strings.put("High flow exhaust", "\u0627\u0631\u062a\u0641\u0627\u0639 \u062a\u062f\u0641\u0642 \u0627\u0644\u0639\u0627\u062f\u0645");
        strings.put("Race differentials", "\u0641\u0631\u0648\u0642 \u0627\u0644\u0633\u0628\u0627\u0642");
        strings.put("Racing headers", "\u0631\u0624\u0648\u0633 \u0627\u0644\u0633\u0628\u0627\u0642");
        strings.put("Cylinder heads", "\u0631\u0624\u0648\u0633 \u0627\u0644\u0627\u0633\u0637\u0648\u0627\u0646\u0629");
        strings.put("Master cylinder", "\u0627\u0644\u0627\u0633\u0637\u0648\u0627\u0646\u0629 \u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629");
        strings.put("Sports gearbox", "\u0639\u0644\u0628\u0629 \u0627\u0644\u0633\u0631\u0639\u0629 \u0627\u0644\u0631\u064a\u0627\u0636\u064a\u0629");
        strings.put("Aluminum flywheel", "\u062f\u0648\u0644\u0627\u0628 \u0627\u0644\u0645\u0648\u0627\u0632\u0646\u0629 \u0627\u0644\u0627\u0644\u0648\u0645\u0646\u064a\u0648\u0645\u064a");
        strings.put("Carbon clutch", "\u0642\u0627\u0628\u0636 \u0627\u0644\u0643\u0631\u0628\u0648\u0646");
        strings.put("Decal Color", "\u0635\u0627\u0626\u0642 \u0627\u0644\u0644\u0648\u0646");
        strings.put("Truck Color", "\u0634\u0627\u062d\u0646\u0629 \u0627\u0644\u0644\u0648\u0646");
        strings.put("Wheels", "\u0627\u0644\u0639\u062c\u0644\u0627\u062a");
        strings.put("Decal", "\u0635\u0627\u0626\u0642 ");
        strings.put("Start Race", "\u0628\u062f\u0621 \u0633\u0628\u0627\u0642");
        strings.put("Map", "\u0627\u0644\u062e\u0631\u064a\u0637\u0629");
        strings.put("Back", "\u0627\u0644\u062e\u0644\u0641");
        strings.put("Owned", "\u0627\u0644\u0645\u0645\u0644\u0648\u0643\u0629");
        strings.put("In Use", "\u062f\u0627\u0626\u0631");
        strings.put("Cash: ${}", "\u0646\u0642\u062f\u064a\u0629:{}");
        strings.put("Laps", "\u0644\u0641\u0629");
        strings.put("Lap", "\u0644\u0641\u0629");
        strings.put("Best lap", "\u0623\u0641\u0636\u0644 \u0644\u0641\u0629");
        strings.put("Acceleration", "\u062a\u0633\u0631\u064a\u0639");
        strings.put("Top Speed", "\u0633\u0631\u0639\u0629");
        strings.put("Cornering", "\u0627\u0644\u0627\u0633\u062a\u062d\u0648\u0627\u0630");
        strings.put("Sound", "\u0627\u0644\u0635\u0648\u062a:");
        strings.put("Low", "\u0645\u0646\u062e\u0641\u0636");
        strings.put("Med", "\u0645\u062a\u0648\u0633\u0637");
        strings.put("High", "\u0639\u0627\u0644\u064a");
        strings.put("Save scene", "\u062d\u0641\u0638 \u0627\u0644\u0645\u0634\u0647\u062f");
        strings.put("Help", "\u0645\u0633\u0627\u0639\u062f\u0629");
        strings.put("About", "\u062d\u0648\u0644");
        strings.put("Language", "\u0627\u0644\u0644\u063a\u0629");
        strings.put("TIME", "\u0627\u0644\u0648\u0642\u062a");
        strings.put("Total", "\u0645\u062c\u0645\u0648\u0639");
        strings.put("click to continue", "\u0627\u0646\u0642\u0631 \u0644\u0644\u0645\u0648\u0627\u0635\u0644\u0629");
        strings.put("click 5 to continue", "\u0627\u0646\u0642\u0631 5 \u0639\u0644\u0649 \u0645\u0648\u0627\u0635\u0644\u0629");
        strings.put("Resume", "\u0627\u0633\u062a\u0626\u0646\u0627\u0641");
        strings.put("Restart", "\u0625\u0639\u0627\u062f\u0629 \u062a\u0634\u063a\u064a\u0644");
        strings.put("Leave Race", "\u0645\u063a\u0627\u062f\u0631\u0629 \u0627\u0644\u0633\u0628\u0627\u0642");
        strings.put("On", "\u0646\u0639\u0645");
        strings.put("Off", "\u0644\u0627");
        strings.put("Sound:Low", "\u0627\u0644\u0635\u0648\u062a: \u0645\u0646\u062e\u0641\u0636");
        strings.put("Sound:Med", "\u0627\u0644\u0635\u0648\u062a: \u0645\u062a\u0648\u0633\u0637");
        strings.put("Sound:High", "\u0627\u0644\u0635\u0648\u062a: \u0639\u0627\u0644\u064a");
        strings.put("Sound:Off", "\u0627\u0644\u0635\u0648\u062a: \u0645\u0639\u0637\u0644");
        strings.put("Sound:On", "\u0627\u0644\u0635\u0648\u062a: \u0634\u063a\u0627\u0644");
        strings.put("Sound Off", "\u0627\u0644\u0635\u0648\u062a: \u0645\u0639\u0637\u0644");
        strings.put("Sound On", "\u0627\u0644\u0635\u0648\u062a: \u0634\u063a\u0627\u0644");
        strings.put("17\" Wheels", "\u0627\u0644\u0639\u062c\u0644\u0627\u062a 1");
        strings.put("18\" Wheels", "\u0627\u0644\u0639\u062c\u0644\u0627\u062a 2");
        strings.put("19\" Wheels", "\u0627\u0644\u0639\u062c\u0644\u0627\u062a 3");
        strings.put("20\" Wheels", "\u0627\u0644\u0639\u062c\u0644\u0627\u062a 4");
        strings.put("Decal 1", "\u0635\u0627\u0626\u0642  1");
        strings.put("Decal 2", "\u0635\u0627\u0626\u0642  2");
        strings.put("Decal 3", "\u0635\u0627\u0626\u0642  3");
        strings.put("Decal 4", "\u0635\u0627\u0626\u0642  4");
        strings.put("Map 1", "\u0627\u0644\u062e\u0631\u064a\u0637\u0629 1");
        strings.put("Map 2", "\u0627\u0644\u062e\u0631\u064a\u0637\u0629 2");
        strings.put("Map 3", "\u0627\u0644\u062e\u0631\u064a\u0637\u0629 3");
        strings.put("Map 4", "\u0627\u0644\u062e\u0631\u064a\u0637\u0629 4");
        strings.put("( 3 Laps )", "3 \u0644\u0641\u0627\u062a");
        strings.put("helpTxt", "\u0627\u0646\u0647\u0627\u0621 \u0627\u0644\u0633\u0628\u0627\u0642 \u0642\u0628\u0644 \u062e\u0635\u0648\u0645\u0643 \u0644\u0644\u0641\u0648\u0632! \n "
                + "\u064a\u0645\u0643\u0646\u0643 \u062a\u062d\u0633\u064a\u0646 \u0633\u064a\u0627\u0631\u062a\u0643 \u0634\u0631\u0627\u0621 \u0628\u0639\u0636 \u0627\u0644\u0623\u062c\u0632\u0627\u0621\u060c \u0648\u0644\u0643\u0646 \u0643\u0646\u062a \u0628\u062d\u0627\u062c\u0629 \u0644\u0643\u0633\u0628 \u0628\u0639\u0636 \u0627\u0644\u0645\u0627\u0644 \u0623\u0648\u0644\u0627! \n\n "
                + "(\u0644\u0648\u062d\u0629 \u0627\u0644\u0645\u0641\u0627\u062a\u064a\u062d) \n "
                + "\u062a\u0633\u0631\u064a\u0639 \u062a\u0644\u0642\u0627\u0626\u064a\u0627. 4 \u0648 6 \u0644\u062a\u062d\u0648\u0644 \u0627\u0644\u064a\u0633\u0627\u0631 \u0648\u0627\u0644\u064a\u0645\u064a\u0646. 8 \u0644\u0643\u0633\u0631. \n\n "
                + "(\u0627\u0644\u0644\u0645\u0633) \n "
                + "\u062a\u0633\u0631\u064a\u0639 \u062a\u0644\u0642\u0627\u0626\u064a\u0627. \u0627\u0644\u062b\u0627\u0644\u062b \u0627\u0644\u064a\u0633\u0631\u0649 \u0645\u0646 \u0627\u0644\u0634\u0627\u0634\u0629 \u0644\u062a\u062d\u0648\u0644 \u0627\u0644\u064a\u0633\u0627\u0631. \u0627\u0644\u062b\u0627\u0644\u062b \u0627\u0644\u0623\u064a\u0645\u0646 \u0645\u0646 \u0627\u0644\u0634\u0627\u0634\u0629 \u0644\u062a\u062d\u0648\u064a\u0644 \u0627\u0644\u062d\u0642. \u062a\u0648\u0633\u064a\u0637 \u0627\u0644\u0633\u0641\u0644\u064a \u0645\u0646 \u0627\u0644\u0634\u0627\u0634\u0629 \u0644\u0627\u0644\u0641\u0631\u0627\u0645\u0644.");
    }

    /**
     * Replaces the item's text in place with its translation. The text must not be null, since
     * Hashtable.containsKey throws NullPointerException on a null key.
     */
    public static void translateItem(BitmapFont item, boolean lower) {
        item.setText(translate(item.getText(), lower));
    }

    /**
     * Translates every descendant of comp, but not comp itself, in depth-first order. Each child
     * is cast to Component before recursing, so every element of any children vector must be a
     * Component.
     */
    public static void translateTree(Component comp, boolean lower) {
        for (int i = 0; i < comp.children.size(); i++) {
            // BitmapFont is tested first, so a child that passes both class checks is handled only
            // as a BitmapFont and gets the mirrored relayout.
            if (itemClass.isAssignableFrom((comp.children.elementAt(i)).getClass())) {
                translateItem((BitmapFont) comp.children.elementAt(i), lower);
                // Reads the flag at call time. During switchLanguage the first pass therefore uses
                // the old language's flag and the second pass uses the new one's. layout runs
                // before alignment is set.
                if (mirrored) {
                    ((BitmapFont) comp.children.elementAt(i)).layout();
                    ((BitmapFont) comp.children.elementAt(i)).alignment = 2;
                }
            } else if (textClass.isAssignableFrom((comp.children.elementAt(i)).getClass())) {
                // TtfLabel text goes through the same lookup as translateItem, but no layout or
                // alignment step follows, whatever the mirrored flag says.
                TtfLabel ti = (TtfLabel) comp.children.elementAt(i);
                ti.setText(translate(ti.getText(), lower));
            }
            // Only recurses when the child has children of its own, after the child's own text has
            // been handled, so parents are translated before their descendants.
            if (((Component) comp.children.elementAt(i)).children.size() > 0) {
                translateTree(((Component) comp.children.elementAt(i)), lower);
            }
        }
    }

    /**
     * Returns the table value for text, or text itself when it is not a key; lower lowercases
     * either result. Example with the "es" table: translate("Race", true) gives "carrera", and
     * translate("Garage", false) gives "Garage", since no such key exists. text must not be null.
     */
    public static String translate(String text, boolean lower) {
        // The null test never fails for the shown code, because strings is always assigned a
        // Hashtable. containsKey still requires a non-null text.
        if (strings != null && strings.containsKey(text)) {
            if (lower) {
                return strings.get(text).toString().toLowerCase();
            } else {
                return strings.get(text).toString();
            }
        } else {
            if (lower) {
                return text.toLowerCase();
            } else {
                return text;
            }
        }
    }

    /**
     * Maps the active language code to the fixed name shown for it. The result depends only on
     * language, not on what the table holds.
     */
    public static String getLanguageName() {
        if ("es".equals(language)) {
            return "ESPAÑOL";
        } else if ("br".equals(language)) {
            return "BRASILEIRO";
        } else if ("en".equals(language)) {
            return "ENGLISH";
        } else if ("be".equals(language)) {
            return "বাংলা";
        } else if ("ar".equals(language)) {
            return "العربية";
        } else {
            // Returned for any code outside the five the loaders set.
            return "BAD";
        }
    }

    /**
     * Advances in the cycle en → es → br → be → ar → en. From br it goes to be if
     * AppUtil.supportsBengali() is true, else to ar if AppUtil.supportsArabicForms() is true, else
     * to en; from be it goes to ar or en by the same Arabic check. Example: with "es" active, a
     * label showing "Carrera" is turned back to "Race" by the reversed table, loadPortuguese runs,
     * and the final pass shows "Corrida".
     */
    public static void switchLanguage() {
        // The labels hold the current language's text, which is no key of the next table, so the
        // scene is first turned back to the English keys through the table read the other way.
        Hashtable current = strings;
        // Fresh table for the reversed mapping, so the forward table held in current stays intact
        // for the restore below.
        strings = new Hashtable(64);
        // Each value becomes a key pointing back to its English key; for instance, with "es"
        // active, "Carrera" maps to "Race". If two keys share a value, only one survives here: the
        // one the enumeration reaches last. Labels whose text is in neither direction are left as
        // they are by translate.
        for (Enumeration keys = current.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            strings.put(current.get(key), key);
        }
        // Runs with lower false, so labels get back the English keys in their original case, and
        // with the outgoing language's mirrored flag still set.
        translateTree(Director.getInstance().currentScene, false);
        // Puts the forward table back. The loaders below clear and refill this same object. If no
        // branch matches, the final pass translates the English text with it again, so the labels
        // end up as before.
        strings = current;
        // Each branch saves the same code its loader just set, under the "lang" key of
        // RecordStorage. A language code outside the five matches no branch, so nothing is loaded
        // or saved.
        if ("es".equals(language)) {
            loadPortuguese();
            RecordStorage.saveString("lang", "br");
        } else if ("br".equals(language)) {
            // The "be" step is skipped when this check fails, and the Arabic check then decides
            // between "ar" and "en".
            if (AppUtil.supportsBengali()) {
                loadBengali();
                RecordStorage.saveString("lang", "be");
            } else if (AppUtil.supportsArabicForms()) {
                loadArabic();
                RecordStorage.saveString("lang", "ar");
            } else {
                loadEnglish();
                RecordStorage.saveString("lang", "en");
            }
        } else if ("en".equals(language)) {
            loadSpanish();
            RecordStorage.saveString("lang", "es");
        } else if ("be".equals(language)) {
            if (AppUtil.supportsArabicForms()) {
                loadArabic();
                RecordStorage.saveString("lang", "ar");
            } else {
                loadEnglish();
                RecordStorage.saveString("lang", "en");
            }
        } else if ("ar".equals(language)) {
            loadEnglish();
            RecordStorage.saveString("lang", "en");
        }
        // Runs after the new table is loaded, so the current scene is relabelled with the new
        // language straight away, from the English text restored above.
        translateTree(Director.getInstance().currentScene, false);
    }
}
