/*
 * Converts a TaalTikkerGame to and from a Gson JsonObject whose keys are the eight strings set in
 * the constructor. The word sets, remaining word sets, current word and state are handed to the
 * Gson context, so whatever adapters that Gson instance has for their types write and read them.
 * The four numbers are written directly as JSON numbers. Reading looks each key up by name, so the
 * order of fields in the JSON does not matter, but every key serialize writes must be read back
 * under the same string.
 */
package com.velrivex.temstem.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velrivex.temstem.taaltikker.TaalTikkerGame;
import com.velrivex.temstem.taaltikker.TaalTikkerWord;
import com.velrivex.temstem.taaltikker.TaalTikkerWordSet;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TaalTikkerGameSerializer implements JsonSerializer<TaalTikkerGame>, JsonDeserializer<TaalTikkerGame> {

    /**
     * Key names shared by serialize and deserialize; renaming one changes the saved format, and
     * data written under the old name will not be found on read.
     */
    private final String WORD_SETS, REMAINING_WORD_SETS, CURRENT_WORD, STATE, MAXIMUM_TIME, ELAPSED_TIME, ATTEMPTS, SCORE;

    public TaalTikkerGameSerializer() {
        WORD_SETS = "wordSets";
        REMAINING_WORD_SETS = "remaningWordSets";
        CURRENT_WORD = "currentWord";
        STATE = "state";
        MAXIMUM_TIME = "maximumTime";
        ELAPSED_TIME = "elapsedTime";
        ATTEMPTS = "attempts";
        SCORE = "score";
    }

    @Override
    public JsonElement serialize(TaalTikkerGame src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        // Nested values go through the context rather than being built here, so an adapter
        // registered for the element type handles each word set, the word and the state.
        jsonObject.add(WORD_SETS, context.serialize(src.getWordSets()));
        jsonObject.add(REMAINING_WORD_SETS, context.serialize(src.getRemainingWordSets()));
        jsonObject.add(CURRENT_WORD, context.serialize(src.getCurrentWord()));
        jsonObject.add(STATE, context.serialize(src.getState()));
        jsonObject.addProperty(MAXIMUM_TIME, src.getMaximumTime());
        jsonObject.addProperty(ELAPSED_TIME, src.getElapsedTime());
        jsonObject.addProperty(ATTEMPTS, src.getAttempts());
        jsonObject.addProperty(SCORE, src.getScore());
        return jsonObject;
    }

    @Override
    public TaalTikkerGame deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        // Passing the subclass literal rather than ArrayList.class lets Gson see TaalTikkerWordSet
        // as the element type and build word sets instead of generic maps.
        final ArrayList<TaalTikkerWordSet> wordSets = context.deserialize(jsonObject.get(WORD_SETS), TaalTikkerWordSets.class);
        final ArrayList<TaalTikkerWordSet> remainingWordSets = context.deserialize(jsonObject.get(REMAINING_WORD_SETS), TaalTikkerWordSets.class);
        final TaalTikkerWord currentWord = context.deserialize(jsonObject.get(CURRENT_WORD), TaalTikkerWord.class);
        final TaalTikkerGame.GameState state = context.deserialize(jsonObject.get(STATE), TaalTikkerGame.GameState.class);
        // jsonObject.get returns null for an absent key, so input missing score, attempts,
        // maximumTime or elapsedTime fails here with a NullPointerException rather than defaulting
        // to zero.
        final int score = jsonObject.get(SCORE).getAsInt();
        final int attempts = jsonObject.get(ATTEMPTS).getAsInt();
        final long maximumTime = jsonObject.get(MAXIMUM_TIME).getAsLong();
        final long elapsedTime = jsonObject.get(ELAPSED_TIME).getAsLong();

        // Arguments follow the constructor's order, not the JSON's: score comes before attempts
        // and maximumTime before elapsedTime, and swapping either pair of same-typed values would
        // still compile but mix them up.
        return new TaalTikkerGame(wordSets, remainingWordSets, currentWord, state, score, attempts, maximumTime, elapsedTime);
    }

    /**
     * Empty subclass used only as a class literal; its generic superclass is what carries the
     * element type into context.deserialize.
     */
    private class TaalTikkerWordSets extends ArrayList<TaalTikkerWordSet> {
    }

}
