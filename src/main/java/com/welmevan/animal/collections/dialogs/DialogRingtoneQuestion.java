/*
 * Poses a random addition question and broadcasts an UnlockItem intent reporting whether the
 * answer button was pressed and whether the typed answer matched. generateQuestion stores
 * expectedAnswer for sendResult to compare against. The answered flag keeps onDestroy from
 * broadcasting a second result after a button press or back press has already sent one.
 */
package com.welmevan.animal.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.network.RingtoneUtils;

import java.util.Random;

public class DialogRingtoneQuestion extends AppCompatActivity {

  protected TextView questionText;
  private int expectedAnswer = 0;
  private boolean answered = false;

  private String generateQuestion() {
    Random generator = new Random();

    // Each operand is 0 to 49, so the answer lies in 0 to 98. For 23 and 41 the text is "23 + 41 =
    // " and expectedAnswer is 64.
    int number1 = generator.nextInt(50);
    int number2 = generator.nextInt(50);
    expectedAnswer = number1 + number2;

    RingtoneUtils.logErrorMessage("questionResult = " + expectedAnswer);

    String questionStr = String.valueOf(number1);
    questionStr = questionStr.concat(" + ");
    return questionStr.concat(String.valueOf(number2)).concat(" = ");
  }

  protected void sendResult(Boolean allow) {
    boolean isCorrectAnswer = false;
    try {
      EditText answerTxt = (EditText) findViewById(R.id.answer);

      // An empty or non-numeric answer makes parseInt throw; the exception is logged and isCorrect
      // stays false.
      isCorrectAnswer = expectedAnswer == Integer.parseInt(answerTxt.getText().toString());
    } catch (Exception e) {
      RingtoneUtils.logError(e);
    }

    Intent resultIntent = new Intent("UnlockItem");
    resultIntent.putExtra("SendFrom", DialogRingtoneQuestion.class.getSimpleName());
    resultIntent.putExtra("isApproved", allow);
    resultIntent.putExtra("isCorrect", isCorrectAnswer);
    getApplicationContext().sendBroadcast(resultIntent);
    // Marks the result as sent, so onDestroy sends no second refusal.
    answered = true;

    finish();
  }

  @Override
  public void onBackPressed() {
    sendResult(false);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      savedInstanceState.clear();
    }

    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_question);
    // A touch outside finishes the activity without any button press, so onDestroy broadcasts the
    // refusal.
    setFinishOnTouchOutside(true);

    findViewById(R.id.btn_no).setOnClickListener(new AnswerClickListener());

    findViewById(R.id.answer_btn).setOnClickListener(new AnswerClickListener());

    questionText = (TextView) findViewById(R.id.question_txt);
    questionText.setText(generateQuestion());
  }

  @Override
  protected void onDestroy() {
    // Unless a result was already sent, destroying the dialog broadcasts a refusal.
    if(!answered){
      sendResult(false);
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Focus moves to the answer field each time the dialog resumes.
    if(findViewById(R.id.answer) != null) {
      findViewById(R.id.answer).requestFocus();
    }
  }

  private class AnswerClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // Only answer_btn counts as approval; btn_no sends isApproved false, with isCorrect still
      // computed from the field.
      answered = (view.getId() == R.id.answer_btn);
      sendResult(answered);
    }
  }
}
