/*
 * Writes a WordLinkLevel's number, score, fastest time and star counts as JSON numbers, and
 * includes its current game only while one exists and is not FINISHED. Deserialize reads the same
 * keys and hands the currentGame element, which may be absent, to the context to rebuild a
 * WordLinkGame. The key names are static constants here, so the class relies on the default
 * constructor.
 */
package com.velrivex.temstem.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velrivex.temstem.wordlink.WordLinkGame;
import com.velrivex.temstem.wordlink.WordLinkLevel;

import java.lang.reflect.Type;

public class WordLinkLevelSerializer implements JsonSerializer<WordLinkLevel>, JsonDeserializer<WordLinkLevel> {

    private static final String LVL_NUMBER = "lvlNumber",
            SCORE = "score",
            FASTEST_TIME = "fastestTime",
            STARS = "stars",
            MAX_STARS = "maxStars",
            CURRENT_GAME = "currentGame";


    @Override
    public WordLinkLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        final int lvlNumber = jsonObject.get(LVL_NUMBER).getAsInt();
        final int score = jsonObject.get(SCORE).getAsInt();
        // Read as a long to match the long value written by addProperty.
        final long fastestTime = jsonObject.get(FASTEST_TIME).getAsLong();
        final int stars = jsonObject.get(STARS).getAsInt();
        final int maxStars = jsonObject.get(MAX_STARS).getAsInt();

        // When serialize left the game out, get returns null here and that null is what reaches
        // the context.
        final WordLinkGame game = context.deserialize(jsonObject.get(CURRENT_GAME), WordLinkGame.class);
        return new WordLinkLevel(lvlNumber, score, fastestTime, stars, maxStars, game);
    }

    @Override
    public JsonElement serialize(WordLinkLevel src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(LVL_NUMBER, src.getLvlNumber());
        jsonObject.addProperty(SCORE, src.getScore());
        jsonObject.addProperty(FASTEST_TIME, src.getFastestTime());
        jsonObject.addProperty(STARS, src.getStars());
        jsonObject.addProperty(MAX_STARS, src.getMaxStars());
        // Example: a level whose game has state FINISHED is written without a currentGame key, so
        // a finished game is not restored after saving and loading; a null game is likewise
        // omitted rather than written as JSON null.
        if (src.getCurrentGame() != null && src.getCurrentGame().getState() != WordLinkGame.GameState.FINISHED)
            jsonObject.add(CURRENT_GAME, context.serialize(src.getCurrentGame()));

        return jsonObject;
    }

}
