/*
 * A text field whose document model upper-cases every insertion and rejects any insertion that
 * would push the field past maxChars characters. The constructor given default text inserts it
 * through that same model, so the default text is also upper-cased and length-checked.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class HeaderField
   extends JTextField
{
   int maxChars;

   public HeaderField (int maxChars, String defText)
   {
      this.maxChars = maxChars;
      // Default text longer than maxChars is silently dropped, leaving the field empty, because
      // insertString returns without throwing.
      try{ this.getDocument().insertString(0, defText, null); }
      catch (Exception e) { JOptionPane.showMessageDialog(
           this, defText, Main.res.getString( "]_Text" ), JOptionPane.ERROR_MESSAGE);
      }
   }

   public HeaderField (int maxChars)
   {
      this.maxChars = maxChars;
   }

   /**
    * Existing text is not trimmed; only later insertions are checked against the new limit.
    */
   public void changeMaxChars( int i )
   {
      maxChars = i;
   }

   protected Document createDefaultModel() { return new HeaderFieldDocument( this ); }

   public void writeField(BinaryFile f)
   {
   }

   // HeaderFieldDocument
   // This is what allows us to convert the entry text to upper-case.
   class HeaderFieldDocument extends PlainDocument
   {
      JTextField tf;
   
      public HeaderFieldDocument(JTextField in) { this.tf = in; }

      public void insertString(int offset, String str, AttributeSet attr)
       throws BadLocationException
      {
         if (str == null) return;
         // An over-long insertion is dropped whole, not truncated: with maxChars 21 and 20
         // characters present, pasting "AB" gives 22 > 21, so nothing is inserted.
         if ( tf.getText().length() + str.length() > maxChars )
            return;

         // Now actually do the insertion
         char[] tempArray = str.toCharArray();
         for ( int i = 0; i < tempArray.length; i++ )
            tempArray[i] = Character.toUpperCase( tempArray[ i ] );

         super.insertString(offset, new String( tempArray ), attr);
      } //<< end of insertString

   } //>> end of HeaderFieldDocument

}
