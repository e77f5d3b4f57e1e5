/*
 * Reads skill definitions from a network response into static tables and looks up per-level effect
 * values. The stream holds a length-prefixed int list for skillsValues, then the skill count,
 * then, for each skill, five UTF strings, a length-prefixed NeedLevels list, effectInd, divider
 * and a length-prefixed valueBySkillLvl list. An IOException is printed and stops the load,
 * leaving the arrays as filled so far.
 */
package Moduls;

import Base.Com;
import Base.NetRequest;

import java.io.IOException;


public class Skill {
    public static void LoadSkills(NetRequest request)
    {
        try
        {
            int size = request.dis.readInt();
            skillsValues = new int[size];
            for(int i=0;i<skillsValues.length;i++)
            {
                skillsValues[i] = request.dis.readInt();
            }
            // Replaces the default MaxSkills with the count sent in the stream, and the Skills
            // table is sized to match.
            MaxSkills = request.dis.readInt();
            Skill.Skills = new Skill[MaxSkills];
            for(int i=0;i<MaxSkills;i++)
            {
                // Updates the loading progress text before each skill is read, e.g. skill 3 of 19.
                Com.PrBarTh.setText("Навык\r"+i+"/"+MaxSkills);
                Skill.Skills[i] = new Skill();
                Skill.Skills[i].Name = request.dis.readUTF();
                Skill.Skills[i].ListInfo = request.dis.readUTF();
                Skill.Skills[i].nowInfo = request.dis.readUTF();
                Skill.Skills[i].willInfo = request.dis.readUTF();
                Skill.Skills[i].Suffiks = request.dis.readUTF();
                Skill.Skills[i].NeedLevels = new int[request.dis.readInt()];
                for(int j=0;j<Skill.Skills[i].NeedLevels.length;j++)
                {
                    Skill.Skills[i].NeedLevels[j]=request.dis.readInt();
                }
                Skill.Skills[i].effectInd = request.dis.readInt();
                Skill.Skills[i].divider = request.dis.readInt();
                Skill.Skills[i].valueBySkillLvl = new int[request.dis.readInt()];
                for(int j=0; j<Skill.Skills[i].valueBySkillLvl.length;j++)
                {
                    Skill.Skills[i].valueBySkillLvl[j] = request.dis.readInt();
                }
            }
        }catch(IOException _exp)
        {
            _exp.printStackTrace();
        }
    }
    
    
    public int GetModificationForEff(int skillLevel)
    {
        // Levels past the last index clamp to the last value. For example, with 5 values and level
        // 7, it returns valueBySkillLvl[4].
        return skillLevel > valueBySkillLvl.length-1 ? valueBySkillLvl[valueBySkillLvl.length-1] : valueBySkillLvl[skillLevel];
    }
    
    public void GetModification(int[] mas, int skillLevel)
    {
        // Writes this skill's value into the caller's array at effectInd. Unlike
        // GetModificationForEff, skillLevel must be a valid index into valueBySkillLvl.
        mas[effectInd] = valueBySkillLvl[skillLevel];
    }
    /**
     * Названние
     */
    public String Name;
    /**
     * Описание в списке
     */
    public String ListInfo;
    /**
     * Описание текущего уровня
     */
    public String nowInfo;
    /**
     * Описание следующего уровня
     */
    public String willInfo;
    /**
     * Размерность
     */
    public String Suffiks;
    /**
     * Требования для уровней
     */
    public int[] NeedLevels;
    /**
     * Индекс параметра, к которому будет применен эффект
     */
    public int effectInd;
    /**
     * Значения эффекта
     */
    public int[] valueBySkillLvl;
    /**
     * Делитель
     */
    public int divider;
    
    /**
     * Максимальное число навыков
     */
    public static int MaxSkills = 19;
    
    /**
     * Indexed in the order the skills were read from the stream.
     */
    public static Skill[] Skills;
    /**
     * Значения навыков в списке
     */
    public static int[] skillsValues;
}
